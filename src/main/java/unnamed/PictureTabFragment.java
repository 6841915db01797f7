package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * The photos of the phone's camera folder; a tap opens the theme categories for the photo.
 */
public class PictureTabFragment extends PictureListFragment {

    public static PictureTabFragment newInstance() {
        return new PictureTabFragment();
    }

    @Override
    protected File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
    }
}
