/*
 * Checks that an ImageUploadModel survives being parceled inside an Intent with its path, upload
 * status and upload result intact, by writing the Intent to a Parcel and reading a fresh copy
 * back.
 */
package obbetix.model;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadModelTest {

    @Test
    public void photosComeBackFromTheViewerWithTheirUploadState() {
        ImageUploadModel model = new ImageUploadModel();
        model.setPath("/sdcard/DCIM/a.jpg");
        model.setUplodStatus(2);
        model.setUploadResult("{\"PicturePath\":\"/upload/a.jpg\"}");
        ArrayList<ImageUploadModel> models = new ArrayList<>();
        models.add(model);

        // The photo viewer hands the list back in its result intent, as DepartCarActivity reads it.
        Intent result = new Intent().putParcelableArrayListExtra("models", models);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // The read has to start from the beginning of the data, so the position is rewound here;
        // without it createFromParcel would start at the end of what was written.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        // The extras unparcel with this class loader, so the model's class can be found when the
        // list is read back.
        read.setExtrasClassLoader(ImageUploadModel.class.getClassLoader());
        ArrayList<ImageUploadModel> back = read.getParcelableArrayListExtra("models");

        assertEquals(1, back.size());
        assertEquals("/sdcard/DCIM/a.jpg", back.get(0).getPath());
        assertEquals(2, back.get(0).getUplodStatus());
        assertEquals("{\"PicturePath\":\"/upload/a.jpg\"}", back.get(0).getUploadResult());
    }
}
