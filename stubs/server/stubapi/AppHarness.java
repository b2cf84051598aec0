package stubapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.talvolin.android.util.AflUpdateChecker;
import com.talvolin.elsevier.piyp.ProfileConstants;
import com.talvolin.elsevier.piyp.StorageManager;
import com.talvolin.elsevier.piyp.FontManager;
import com.talvolin.elsevier.piyp.control.AbstractsFragment;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.EventModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Joins the app under Robolectric to the stub API server: points the app's server settings at it,
 * resets the app's singletons, which outlive one Robolectric run, and reads what a screen shows.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the stub server on the data in stubs/data and points the app at it. */
    public static StubApiServer connect() throws IOException {
        resetSingletons();
        // The app keeps downloads on the SD card when one is mounted; Robolectric's is a folder of each run's own.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubApiServer server = StubApiServer.start();
        ProfileConstants.REMOTE_API_URL = server.apiUrl();
        AflUpdateChecker.serviceUrl = server.updateUrl();
        return server;
    }

    public static void resetSingletons() {
        try {
            setStatic(EventModel.class, "instance", newInstance(EventModel.class));
            setStatic(AbstractModel.class, "instance", newInstance(AbstractModel.class));
            setStatic(UserPreferences.class, "instance", null);
            setStatic(StorageManager.class, "instance", null);
            setStatic(FontManager.class, "instance", null);
            AbstractsFragment.mode = AbstractsFragment.Mode.view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; background work runs on its own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The texts of the visible text views under root, list rows included, in order. */
    public static List<String> texts(View root) {
        List<String> result = new ArrayList<>();
        collect(root, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                result.add(text.toString());
            }
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            Adapter adapter = list.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    collect(adapter.getView(i, null, list), result);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }
}
