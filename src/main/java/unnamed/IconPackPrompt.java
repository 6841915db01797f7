/*
 * Offers the current theme's full icon pack in a yes/no dialog. If the user declines, a second
 * dialog follows, and its answer is saved with AppPrefs.setFullIconPackDialog. Yes installs the
 * pack through ThemeLoader, and both first-dialog buttons report an analytics screen. One lazily
 * created instance serves every caller.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.wd.launcher.Launcher;
import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.ThemeManager;

public class IconPackPrompt
{
    private static IconPackPrompt instance = null;

    private String fullIconPackName;
    private final String tag = "IconPackFetch";

    private IconPackPrompt()
    {
    }

    public static IconPackPrompt getInstance()
    {
        if (instance == null)
        {
            instance = new IconPackPrompt();
        }
        return instance;
    }

    /**
     * Returns true only when the dialog was shown; false means one of the checks below stopped it.
     */
    public boolean showFullIconPackPrompt(final Launcher launcher)
    {
        if (!AppPrefs.shouldShowFullIconPack(launcher))
        {
            return false;
        }
        String themeIconPack = ThemeManager.getIns(LauncherApp.getInstance()).getCurrentTheme().getFullIconPack();

        // Short-circuiting means consumeFullIconPackPkg is reached only when the theme names a
        // pack that isn't installed, so it runs just for prompts that could appear. If it returns
        // false, the dialog is skipped.
        if (TextUtils.isEmpty(themeIconPack) || PackageUtils.isPackageInstalled(themeIconPack) || !AppPrefs.consumeFullIconPackPkg(launcher, themeIconPack))
        {
            return false;
        }
        Logger.logInfo("IconPackFetch", "uisng icon pack :" + themeIconPack + " is better");
        final CustomDialog dialog = new CustomDialog(launcher);
        dialog.setTitle(R.string.full_icon_pack_dlg_title);
        dialog.setMessage(R.string.full_icon_pack_dlg_message);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.btn_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, final int n) {
                dialog.dismiss();
                Analytics.reportScreen("act_beautify_icons_cancel");
                // Declining leads straight into the second dialog, which stores the user's choice.
                showIconPackTip(launcher);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
                dialog.dismiss();
                ThemeLoader.installIconPack(themeIconPack, ((AppConfig.FolderNames) null).appFolder);
                Analytics.reportScreen("act_beautify_icons_ok");
            }
        });
        dialog.show();
        return true;
    }

    public void showIconPackTip(final Context context)
    {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.full_icon_pack_dlg_title3);
        dialog.setMessage(R.string.full_icon_pack_dlg_message3);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Here Yes saves false and No saves true.
                AppPrefs.setFullIconPackDialog(context, false);
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.btn_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppPrefs.setFullIconPackDialog(context, true);
                dialog.dismiss();
            }
        });
        // The styles are crossed: the negative button gets the positive-style selector and text
        // colour, and the positive button gets the negative style.
        dialog.setButtonStyle(DialogInterface.BUTTON_NEGATIVE, R.drawable.dialog_positive_selector, R.color.dialog_positive_text);
        dialog.setButtonStyle(DialogInterface.BUTTON_POSITIVE, R.drawable.dialog_negative_selector, R.color.dialog_negative_text);
        dialog.show();
    }

    public String getFullIconPackName()
    {
        return fullIconPackName;
    }
}
