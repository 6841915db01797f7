package unnamed;

/**
 * Item identified by a component; ItemInfo.componentName stays null unless a subclass or caller
 * sets it.
 */
public class ComponentItemInfo extends ItemInfo {
}
