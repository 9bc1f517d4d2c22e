/*
 * Robolectric tests of the Google Play sign-in and games glue: the activity's sign-in flow through
 * GoogleMobileServiceWrapper, the analytics flag, SignInResultConverter and OrderingComparator.
 * The comparator's constructor argument picks what kind of object it orders: scopes, activity
 * transitions or display limits. The sign-in test installs a Play services package entry before
 * building the activity, so sign-in is attempted during setup. It then feeds results back as the
 * activity result of the started sign-in screen.
 */
package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityTransition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ad.DisplayLimit;
import app.leaderboard.ScoreSubmitResult;
import app.play.OrderingComparator;
import app.play.SignInResultConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @Test
    public void signInFallsBackToTheSignInScreenAndPrefetchesThePlayer() {
        // Installed before buildActivity so it is already present when the activity's setup runs.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 12451000;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        BerettaJNI jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
        GoogleMobileServiceWrapper wrapper = jni.gmsWrapper;

        // no account yet: the silent sign-in fails and the sign-in screen is started
        assertTrue(jni.isConnecting);
        // The silent attempt failed, so the sign-in screen is started for a result with request
        // code 9001.
        ShadowActivity.IntentForResult started = shadowOf(jni).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());

        // A cancelled result ends connecting and leaves no player, with playerName as the empty
        // string.
        shadowOf(jni).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(jni.isConnecting);
        assertFalse(wrapper.isSignedIn(jni));
        assertEquals("", wrapper.playerName);

        // An OK result carries the account under EXTRA_ACCOUNT; its id and display name become
        // playerId and playerName.
        Intent data = new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT, new GoogleSignInAccount("g-42", "Aki"));
        shadowOf(jni).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertTrue(wrapper.isSignedIn(jni));
        assertEquals("Aki", wrapper.playerName);
        assertEquals("g-42", wrapper.playerId);
    }

    @Test
    public void analyticsFlagReachesTheEngine() throws InterruptedException {
        GoogleMobileServiceWrapper wrapper = Robolectric.buildActivity(BerettaJNI.class).setup().get().gmsWrapper;
        // Polls up to 500 rounds of 10 ms, idling the main looper so the update that sets the flag
        // can run.
        for (int i = 0; i < 500 && !wrapper.analyticsCollectionEnabled; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(wrapper.analyticsCollectionEnabled);
    }

    @Test
    public void signInResultGivesItsAccountAndOtherResultsAreRefused() {
        GoogleSignInAccount account = new GoogleSignInAccount("g-1", "Mio");
        SignInResultConverter converter = new SignInResultConverter();
        // assertSame: the converter hands back the very account object from the result.
        assertSame(account, converter.convert(new GoogleSignInResult(account, new Status(0))));

        Status status = new Status(0);
        // ScoreSubmitResult is also a Result, so it type-checks for convert, yet convert throws
        // ClassCastException for it.
        Result submitted = new ScoreSubmitResult(status);
        assertSame(status, submitted.getStatus());
        assertThrows(ClassCastException.class, () -> converter.convert(submitted));
    }

    @Test
    public void orderingsByScopeTransitionAndPriority() {
        List<Scope> scopes = new ArrayList<>(Arrays.asList(new Scope("profile"), new Scope("email"), new Scope("games")));
        // Mode 0 orders scopes, and the outcome here matches alphabetical order of the names
        // email, games, profile.
        scopes.sort(new OrderingComparator(0));
        assertEquals("email", scopes.get(0).j);
        assertEquals("profile", scopes.get(2).j);

        // Mode 3: a smaller first argument sorts first whatever the second (1,9 before 2,0); with
        // equal first arguments the second decides, and equal pairs compare as 0.
        OrderingComparator transitions = new OrderingComparator(3);
        assertEquals(-1, transitions.compare(new ActivityTransition(1, 9), new ActivityTransition(2, 0)));
        assertEquals(1, transitions.compare(new ActivityTransition(2, 1), new ActivityTransition(2, 0)));
        assertEquals(0, transitions.compare(new ActivityTransition(2, 1), new ActivityTransition(2, 1)));

        DisplayLimit low = new DisplayLimit();
        DisplayLimit high = new DisplayLimit();
        high.priority = 3;
        List<DisplayLimit> limits = new ArrayList<>(Arrays.asList(high, low));
        // Mode 5: the default-constructed limit sorts before the one with priority 3.
        limits.sort(new OrderingComparator(5));
        assertSame(low, limits.get(0));
    }
}
