/*
 * Drives CubePlayerActivity under Robolectric through its launch, its Unity command line, system
 * back, the on-screen keyboard height and Google sign-in. Every message the activity sends to
 * Unity reaches the receiver set in setUp and is recorded as gameObject.method(message), so tests
 * assert on that list. Vulkan support is faked by declaring a hardware feature that the VkQuality
 * stub reads. Each test builds its own activity after setUp has run.
 */
package com.garlelio.snap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class CubePlayerActivityTest {

    private final List<String> messages = new ArrayList<>();
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // The recorded format makes a null message appear as "(null)" and an empty one as "()",
        // which the assertions rely on.
        UnityPlayer.setMessageReceiver((gameObject, method, message) -> messages.add(gameObject + "." + method + "(" + message + ")"));
        // Robolectric's package parser skips android:enableOnBackInvokedCallback: the test applies it
        // from the manifest as the system would.
        String flag = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"))
                .getElementsByTagName("application").item(0).getAttributes()
                .getNamedItem("android:enableOnBackInvokedCallback").getNodeValue();
        application.getApplicationInfo().setEnableOnBackInvokedCallback(Boolean.parseBoolean(flag));
    }

    /**
     * Declares FEATURE_VULKAN_HARDWARE_VERSION with the given version; the VkQuality stub reads it
     * from getSystemAvailableFeatures to decide between failing, GLES and Vulkan.
     */
    private void declareVulkan(int version) {
        FeatureInfo feature = new FeatureInfo();
        feature.name = PackageManager.FEATURE_VULKAN_HARDWARE_VERSION;
        feature.version = version;
        shadowOf(application.getPackageManager()).addSystemAvailableFeature(feature);
    }

    /**
     * The command line goes in the "unity" extra; the activity rewrites that extra during
     * onCreate, so reading it back after setup gives the final command line.
     */
    private CubePlayerActivity start(String commandLine) {
        Intent intent = new Intent(application, CubePlayerActivity.class).putExtra("unity", commandLine);
        return Robolectric.buildActivity(CubePlayerActivity.class, intent).setup().get();
    }

    /** The start: Android resolves the package's launcher and starts it; the player gets its command line. */
    @Test
    public void launcherStartsThePlayerWithVulkanWhenRecommended() throws Exception {
        // 0x401000 is exactly the stub's Vulkan 1.1 threshold, so the stub recommends Vulkan here.
        declareVulkan(0x401000);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Unity command line: " + activity.getIntent().getStringExtra("unity"));
        System.out.println("Unity messages: " + messages);

        assertEquals(CubePlayerActivity.class, launcher);
        // The launch intent carries no "unity" extra, so the result is the chosen flag alone, with
        // no leading space.
        assertEquals("-force-vulkan", activity.getIntent().getStringExtra("unity"));
    }

    @Test
    public void graphicsApiChoiceAppendsToTheCommandLine() {
        // 0x400000 is below the stub's 0x401000 threshold, so GLES is chosen and appended after a
        // space to the existing arguments.
        declareVulkan(0x400000);
        assertEquals("-logFile log.txt -force-gles", start("-logFile log.txt").getIntent().getStringExtra("unity"));
    }

    @Test
    public void vkQualityStartFailureLeavesTheCommandLine() {
        // No Vulkan feature is declared, so the stub's start returns -2 and the command line must
        // stay as given.
        assertEquals("-logFile log.txt", start("-logFile log.txt").getIntent().getStringExtra("unity"));
    }

    @Test
    public void systemBackReachesUnityThroughTheRegisteredCallback() {
        CubePlayerActivity activity = start(null);
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();

        // Invokes the top callback as a system back gesture would, which only reaches Unity if the
        // activity registered one.
        root.getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();

        assertEquals(List.of("AppDelegate.DispatchAndroidBackPressedEvent()"), messages);
    }

    @Test
    public void keyboardHeightIsTheImeInsetWhileShown() {
        CubePlayerActivity activity = start(null);
        assertEquals(0, activity.getTouchScreenKeyboardHeight());

        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        InsetsSource ime = new InsetsSource(InsetsSource.ID_IME, WindowInsets.Type.ime());
        // The frame runs from y 270 to 470, so the expected keyboard height is 470 - 270 = 200.
        ime.setFrame(new Rect(0, 270, 320, 470));
        ime.setVisible(true);
        state.addSource(ime);
        root.getInsetsController().onStateChanged(state);
        // The insets change is dispatched through the main looper, so it must be idled before the
        // height is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(200, activity.getTouchScreenKeyboardHeight());
    }

    /**
     * Starts sign-in and waits for the sign-in intent; the loop allows up to 100 polls of 50 ms,
     * about 5 seconds, before failing.
     */
    private ShadowActivity.IntentForResult signIn(CubePlayerActivity activity) throws InterruptedException {
        activity.signInWithGoogle("client-id", "Login", "OnGoogleSignIn");
        ShadowActivity.IntentForResult started = null;
        // Sign-out completes on a Play services thread, then posts to the main looper.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void googleSignInSendsTheIdTokenToUnity() throws Exception {
        CubePlayerActivity activity = start(null);
        ShadowActivity.IntentForResult started = signIn(activity);
        // 9001 is the request code the activity uses for the sign-in intent, so its result comes
        // back under that code.
        assertEquals(9001, started.requestCode);

        // The account carries the id token "id-token-1", the value the activity must forward to
        // Unity.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("id-1", "id-token-1", "player@example.com", null, null, null,
                null, Long.MAX_VALUE / 2000, "obfuscated", new java.util.HashSet<>());
        // The result is matched to the started intent, so onActivityResult receives request code
        // 9001 with the account extra.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        assertEquals(List.of("Login.OnGoogleSignIn(id-token-1)"), messages);
    }

    @Test
    public void googleSignInFailureAndOtherRequestCodes() throws Exception {
        CubePlayerActivity activity = start(null);
        ShadowActivity.IntentForResult started = signIn(activity);

        // An unrelated request code must not produce any Unity message.
        activity.onActivityResult(1234, Activity.RESULT_OK, new Intent());
        assertTrue(messages.isEmpty());

        // A cancelled sign-in must send exactly one error message to the same callback and leave
        // the activity running.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Login.OnGoogleSignIn(error: "));
        assertFalse(activity.isFinishing());
    }
}
