package frame;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameTest {
    @Test
    public void resources() {
        assertEquals("Audio guide", RuntimeEnvironment.getApplication().getString(com.ixnevel.chateaudeversaille.activity.R.string.app_name));
    }
}
