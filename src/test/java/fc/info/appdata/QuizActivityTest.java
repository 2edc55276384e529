/*
 * Robolectric tests of QuizActivity, launched with the referral extras the activity expects,
 * against a local BackendServer that serves the group 7 quiz for country IN. startQuiz starts the
 * server, launches the activity and waits for the quiz layout to become visible. answer() picks an
 * option and then lets 16 s of looper time pass, so the 15 s timer runs out and the Next image
 * appears. Submitting the score starts ListUpdateActivity for a result. Feeding back RESULT_OK
 * produces the server's points message, and the server credits each RegisterId and OfferId pair
 * only once.
 */
package fc.info.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.photo.facewarp.R;
import com.app.photo.facewarp.Waits;
import com.app.photo.facewarp.help.KeyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** The quiz screen as the daily-task app starts it, against the in-process backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    /**
     * Its "2 points" matches the 2/3 score, since the server builds this text from the posted
     * Score.
     */
    static final String POINTS = "Congratulations! 2 points are added to your account.";
    /**
     * The text the server answers once a RegisterId:OfferId pair has already been credited.
     */
    static final String REPEAT = "You have already got the points of this quiz.";
    static final String TRY_LATER = "Please try after sometimes..!!";

    Application app;
    BackendServer server;
    QuizActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo dailyTasks = new PackageInfo();
        dailyTasks.packageName = "com.dailytaskapp";
        // Installed before every test, because the score submission targets an activity in this
        // package.
        shadowOf(app.getPackageManager()).installPackage(dailyTasks);
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    @Test
    public void showsFirstQuestionOptionsImageAndCountingTimer() throws Exception {
        startQuiz(7);
        assertEquals("Which planet is known as the Red Planet?", text(R.id.textViewtest1));
        assertEquals("Venus", text(R.id.txt_option1));
        assertEquals("Mars", text(R.id.txt_option2));
        assertEquals("Jupiter", text(R.id.txt_option3));
        assertEquals("Saturn", text(R.id.txt_option4));
        assertEquals(View.VISIBLE, view(R.id.img_quiz).getVisibility());
        // The Next image stays hidden while the timer runs; next() asserts that it has appeared
        // before clicking it.
        assertEquals(View.INVISIBLE, view(R.id.imgnextque).getVisibility());
        // The 15 s timer has just started (the answer may come while the clock moves a few ms).
        int start = Integer.parseInt(text(R.id.txt_time));
        // Accepts 14 in case a second ticks before the text is read.
        assertTrue("timer at " + start, start == 15 || start == 14);
        idle(5);
        // Five seconds of looper time lower the count by five, for example from 15 to 10.
        assertEquals(String.valueOf(start - 5), text(R.id.txt_time));
    }

    @Test
    public void rightChoiceMarksItsOptionRight() throws Exception {
        startQuiz(7);
        click(R.id.txt_option2);
        // Option 2 is the right answer, so only its layout gets the right background and option 1
        // keeps the plain one.
        assertEquals(R.drawable.quiz_right_option_base, background(R.id.b_layout));
        assertEquals(R.drawable.quiz_option_base, background(R.id.a_layout));
    }

    @Test
    public void wrongChoiceMarksItWrongAndTheRightOneRight() throws Exception {
        startQuiz(7);
        // Picking a wrong option highlights it as wrong and also marks the right option b.
        click(R.id.txt_option4);
        assertEquals(R.drawable.quiz_wrong_option_base, background(R.id.d_layout));
        assertEquals(R.drawable.quiz_right_option_base, background(R.id.b_layout));
        assertEquals(R.drawable.quiz_option_base, background(R.id.a_layout));
    }

    @Test
    public void nextBeforeAChoiceAsksForAnAnswer() throws Exception {
        startQuiz(7);
        next();
        // next() has already waited out the timer, so the toast comes from having no choice, not
        // from the clock.
        assertEquals("Please select answer.", ShadowToast.getTextOfLatestToast());
        assertEquals("Which planet is known as the Red Planet?", text(R.id.textViewtest1));
    }

    @Test
    public void submittedScoreGoesThroughDailyTasksAndIsCreditedOnce() throws Exception {
        startQuiz(7);
        answer(R.id.txt_option2);
        assertEquals("How many days are there in a leap year?", text(R.id.textViewtest1));
        answer(R.id.txt_option1);
        answer(R.id.txt_option1);
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("Score", dialogText(score, R.id.title_dialog));
        // Two of the three choices above are right, which gives 2/3.
        assertEquals("Success ratio : 2/3", dialogText(score, R.id.message));
        assertEquals("Submit", dialogText(score, R.id.btn_continue));

        score.findViewById(R.id.btn_continue).performClick();
        // Waits.until polls because the start may follow work that finishes on the main looper.
        IntentForResult started = Waits.until(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("com.dailytaskapp", started.intent.getComponent().getPackageName());
        assertEquals("com.dailytaskapp.activities.ListUpdateActivity", started.intent.getComponent().getClassName());
        assertEquals(200, started.requestCode);
        // Stands in for the called activity returning OK with a Data extra.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("Data", "done"));
        assertEquals(POINTS, dialogText(ShadowDialog.getLatestDialog(), R.id.message));

        // The second submit posts the same RegisterId 11 and OfferId 33. The server's credited set
        // already holds "11:33", so it returns the repeat message instead of crediting the points
        // again.
        score.findViewById(R.id.btn_continue).performClick();
        Dialog repeat = Waits.until(() -> shownDialogSaying(REPEAT));
        assertEquals("Daily Tasks", dialogText(repeat, R.id.title_dialog));
        // The repeat answer does not start the other activity a second time.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void allWrongShowsZeroScoreMessage() throws Exception {
        startQuiz(7);
        answer(R.id.txt_option1);
        answer(R.id.txt_option1);
        answer(R.id.txt_option2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A 0/3 score is shown in an InfoDialog, checked by its exact class.
        assertEquals(InfoDialog.class, dialog.getClass());
        assertEquals("Score", dialogText(dialog, R.id.title_dialog));
        assertEquals("Success ratio : 0/3", dialogText(dialog, R.id.message));
    }

    @Test
    public void unknownGroupShowsNoQuizMessage() throws Exception {
        server = BackendServer.start(new KeyProvider(app).getKey());
        // The default data has no quiz for group 99, so the server answers Status false with this
        // message.
        launch(99);
        Dialog dialog = Waits.until(() -> shownDialogSaying("No quiz is available for you now."));
        assertEquals("Daily Tasks", dialogText(dialog, R.id.title_dialog));
    }

    @Test
    public void failedRequestShowsTryLaterMessage() throws Exception {
        // No server is running, so the quiz request fails and the activity shows the try-later
        // error.
        launch(7);
        Dialog dialog = Waits.until(() -> shownDialogSaying(TRY_LATER));
        assertEquals("Error", dialogText(dialog, R.id.title_dialog));
    }

    void startQuiz(int groupId) throws Exception {
        server = BackendServer.start(new KeyProvider(app).getKey());
        launch(groupId);
        // Waits.until also accepts a Boolean: it stops once the lambda returns true, meaning the
        // quiz has loaded and its layout is shown.
        Waits.until(() -> view(R.id.main_layout).getVisibility() == View.VISIBLE);
    }

    void launch(int groupId) {
        // The server keys credits on RegisterId 11 and OfferId 33, while GroupId and CountryCode
        // choose the quiz.
        Intent intent = new Intent(app, QuizActivity.class).putExtra("RegisterId", 11).putExtra("DeviceId", 22)
                .putExtra("OfferId", 33).putExtra("GroupId", groupId).putExtra("UniqueId", "unique-44")
                .putExtra("CountryCode", "IN");
        activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
    }

    /** Picks an option, waits out the timer and presses Next. */
    void answer(int optionId) {
        click(optionId);
        next();
    }

    void next() {
        // 16 s is longer than the 15 s timer; the assertion fails here if Next has still not
        // appeared.
        idle(16);
        assertEquals(View.VISIBLE, view(R.id.imgnextque).getVisibility());
        click(R.id.imgnextque);
    }

    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void click(int id) {
        view(id).performClick();
        // Runs the work the click posted, so its effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int background(int id) {
        // The resource id the background drawable was inflated from, compared against R.drawable
        // values.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    Dialog shownDialogSaying(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returning null keeps Waits.until polling. isShowing stops a dismissed dialog from
        // matching.
        return dialog != null && dialog.isShowing() && message.equals(dialogText(dialog, R.id.message)) ? dialog : null;
    }

    static String dialogText(Dialog dialog, int id) {
        // Fails as an assertion rather than with a NullPointerException when no dialog has been
        // shown.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
