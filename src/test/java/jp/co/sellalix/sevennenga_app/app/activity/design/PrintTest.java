/*
 * Drives the net-print and upload screens in Robolectric against a local test server started by
 * startStandIn. Before each test, a device is registered over plain HTTP, and an Account holding
 * that device id and the server's session id for it is installed on the application. A test then
 * saves a design through user_design.php, opens a screen with its id, clicks a button and reads
 * the Intent the screen starts. Results are checked against what the server recorded for the
 * device through prints(deviceId), so the assertions follow whatever print id, end date or address
 * the server issued.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.startStandIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import app.content.Account;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.SevenNengaApplication;
import jp.veltevo.nengacore.retrofit.APIClient;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.StandInWebServer;

/** Print: registering a design for net print, and the upload that opens the print service. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * Started fresh in each setup and stopped in teardown; tests read back what it recorded.
     */
    private StandInWebServer server;
    /**
     * Issued by set_deviceid.php in setup; used to look up this device's session and prints on the
     * server.
     */
    private String deviceId;

    @Before
    public void registerDevice() throws Exception {
        server = startStandIn();
        SevenNengaApplication app = (SevenNengaApplication) RuntimeEnvironment.getApplication();
        // The static APIClient.destroy() is called here, before the screens make any request, and
        // again in teardown, so it brackets every test.
        APIClient.destroy();
        // The device id comes from the server's reply to an empty JSON body, and the session id
        // below is asked of the server for that id, so the account matches what the server holds.
        deviceId = post("set_deviceid.php", new JsonObject()).get("deviceid").getAsString();
        Account account = new Account();
        account.setDeviceId(deviceId);
        account.setSessionId(server.sessionId(deviceId));
        app.setAccount(account);
    }

    @After
    public void stopServer() {
        server.stop();
        APIClient.destroy();
    }

    @Test
    public void registeringASavedDesignShowsThePrintNumber() throws Exception {
        // A design that really exists on the server, so it can be registered for net print.
        Intent next = clickAndWait(NetPrintActivity.class, saveDesign(), R.id.btn_try);
        assertEquals(NetPrintResultActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(NetPrintResultActivity.class, next).setup().get();
        // The first print the server recorded for this device; the result screen must show its
        // print id, and its end date passed through the netprint_end_date string.
        JsonObject print = server.prints(deviceId).get(0);
        assertEquals(print.get("print_id").getAsString(),
                ((TextView) result.findViewById(R.id.text_print_id)).getText().toString());
        assertEquals(result.getString(R.string.netprint_end_date, print.get("end_date").getAsString()),
                ((TextView) result.findViewById(R.id.text_end_date)).getText().toString());
    }

    @Test
    public void anUnknownDesignShowsTheServersMessage() throws Exception {
        // 987654 is a design id that was never saved, so the server answers with an error, and the
        // error screen must show that message as given.
        Intent next = clickAndWait(NetPrintActivity.class, 987654, R.id.btn_try);
        assertEquals(NetPrintErrorActivity.class.getName(), next.getComponent().getClassName());
        Activity error = Robolectric.buildActivity(NetPrintErrorActivity.class, next).setup().get();
        assertEquals("指定されたデザインが見つかりません",
                ((TextView) error.findViewById(R.id.messageText)).getText().toString());
    }

    @Test
    public void uploadOpensTheReturnedAddress() throws Exception {
        Intent next = clickAndWait(SevenNengaActivity.class, saveDesign(), R.id.upload);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The upload must open a viewer on exactly the access_url the server returned for the new
        // print.
        assertEquals(server.prints(deviceId).get(0).get("access_url").getAsString(), next.getDataString());
    }

    /** A design saved on the server, as the editor's upload leaves it. */
    private long saveDesign() throws Exception {
        // Three arbitrary bytes, Base64-encoded, serve as both the print image and the thumbnail;
        // their content is never checked.
        String image = Base64.getEncoder().encodeToString(new byte[] {1, 2, 3});
        JsonObject body = new JsonObject();
        body.addProperty("deviceid", deviceId);
        body.addProperty("template_id", 1);
        body.add("paper", JsonParser.parseString("[{\"type\":1}]"));
        body.addProperty("print_image", image);
        body.addProperty("thumbnail", image);
        // Returns the design_id the server assigned, read as a long because the screens are given
        // it as a long extra.
        return post("user_design.php", body).get("design_id").getAsLong();
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        // Posts with a new OkHttpClient, independent of the app's own API client; the reply body
        // is read whole and must parse as a JSON object.
        Request request = new Request.Builder().url(server.getBaseUrl() + path)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Opens the screen for the design, clicks the button and waits for the screen it starts. */
    private static Intent clickAndWait(Class<? extends Activity> screen, long designId, int button)
            throws InterruptedException {
        // The design id is passed as the long extra designId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("designId", designId);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(button).performClick();
        // Each pass runs the main looper's queued work, checks for a started activity, then sleeps
        // 20 ms so background calls can progress; 500 passes give up after about 500 × 20 ms = 10
        // s of sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // Reached only when no screen was started within all passes, which fails the test.
        throw new AssertionError("nothing was started");
    }
}
