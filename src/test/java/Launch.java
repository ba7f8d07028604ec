import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.activity.LoadingActivity;
import com.belmedor.areabusassistant.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (mvn -q test -Dtest=Launch): the host's part only. Starts the stub server,
 * gives the device a fix,
 * starts LoadingActivity as the launcher would, lets its 1.5 s pass, starts the activity it opens,
 * prints that activity with its visible texts and writes a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// The fix is set before any activity starts, so the reset singletons are rebuilt for this
		// Application and see the fix.
		AppTestSupport.giveDeviceFix(122.98, 41.10);

		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// This lets LoadingActivity's 1.5 s delay run out on the paused main looper so that it
		// asks for the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// This is null if nothing was started within that time, and the next statement then
		// throws.
		Intent next = shadowOf(loading).getNextStartedActivity();
		ActivityController<? extends Activity> shown = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = shown.get();
		System.out.println("Shown: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		System.out.println("Texts: " + AppTestSupport.shownTexts(root));

		// The bitmap uses the decor view's laid-out size. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
