// The start command (see README): launches the app's launcher activity under Robolectric, the app's host here,
// against the replacement server, with a local account signed in through the sign-in stand-in, and prints the
// categories the home screen shows, in order. Not a test: surefire runs it only when named with -Dtest=StartApp.
package localserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import io.github.bralerel.tvperuplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h2000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        FirebaseAuth.getInstance().signInLocal("local-1", "Usuario Local", "usuario@local.test", null, "google.com");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView categorias = activity.findViewById(R.id.rvCategorias);
        for (int i = 0; i < 500 && categorias.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < categorias.getChildCount(); i++) {
            System.out.println(((TextView) categorias.getChildAt(i).findViewById(R.id.name)).getText());
        }
    }
}
