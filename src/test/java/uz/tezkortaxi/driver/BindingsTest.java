/*
 * Checks, under Robolectric, that every view-binding class in the databinding source directory can
 * build its layout. For each source file it loads the class of the same name by reflection. It
 * then calls the class's static three-argument inflate with a themed activity's inflater and a
 * throwaway FrameLayout parent, and asserts that the root is not null.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;

/** Every class in databinding/ inflates its layout through its own inflate and finds each view. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory, so the test must run from the module
        // root. listFiles returns null when the directory is missing, and the next assertion turns
        // that into a failure.
        File[] sources = new File("src/main/java/uz/tezkortaxi/driver/databinding").listFiles();
        assertNotNull(sources);
        int count = 0;
        for (File f : sources) {
            String name = f.getName().replace(".java", "");
            Class<?> cls = Class.forName("uz.tezkortaxi.driver.databinding." + name);
            Method inflate = cls.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
            // The receiver is null because inflate is static. Passing false for attachToParent
            // means the FrameLayout only supplies layout params, and the view is never added to
            // it.
            ViewBinding b = (ViewBinding) inflate.invoke(null, inflater, new FrameLayout(activity), false);
            View root = b.getRoot();
            assertNotNull(name, root);
            count++;
        }
        // Guards against the directory listing quietly shrinking, so adding or removing a binding
        // class means changing 24 here.
        org.junit.Assert.assertEquals(24, count);
    }
}
