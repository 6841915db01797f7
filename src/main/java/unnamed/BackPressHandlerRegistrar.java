package unnamed;

/**
 * Implemented by an activity whose fragments want the back press first. BaseFragment registers
 * itself here when it is attached.
 */
public interface BackPressHandlerRegistrar {
    void setBackPressHandler(BaseFragment fragment);
}
