/*
 * Drives login and the three registration screens end to end under Robolectric, against
 * WebServiceStub, which records each JSON request and keeps stored contacts in ContactStore. Each
 * test starts from a reset stub. Each screen is built from the intent the previous screen started,
 * so extras pass along as they do in the app. The helpers build on one another: fillNames and
 * address reach the address screen, fillIndianAddress fills it, save ends the personal screen, and
 * lastRequest reads what the app last posted. Login tests first post a contact straight to the
 * service with storeContact, so its unique id exists before sign-in.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.talmetia.ssdm.model.CallWebServiceReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.webservice.ContactStore;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void setUp() {
		// start comes before reset so the service is up. reset clears requests and contacts left
		// by an earlier test, because they are reached through static calls and would otherwise
		// carry over.
		WebServiceStub.start();
		WebServiceStub.reset();
		// Registers Picasso's provider under this authority so Picasso is set up for screens that
		// load images through it.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.talmetia.ssdm.com.squareup.picasso");
	}

	/**
	 * Each round idles the main looper and then sleeps 20 ms, so background threads can post their
	 * results back. After 500 rounds (about 10 s of sleeping) the final check fails with "timed
	 * out".
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked again after the loop, so a condition met in the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row named name in a picker built on relationship_dialog, once its list is filled. */
	static void pick(Dialog dialog, String name) throws InterruptedException {
		// The list view belongs to the dialog's own layout, so it is looked up on the dialog, not
		// on the activity.
		ListView list = dialog.findViewById(R.id.relationlist);
		// Picker lists can be filled after the dialog opens, sometimes from a service reply, so
		// the adapter is awaited first.
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compared with equals against each adapter item, so the items must be the plain name
			// strings.
			if (name.equals(list.getAdapter().getItem(i))) {
				// The position is also passed as the row id. The click runs the dialog's item
				// listener, and the idle lets posted UI updates land before the caller goes on.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no " + name + " in the picker");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so calling this twice for one start
	 * fails. peekNextStartedActivity is used where a test only waits.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building the screen with the started intent hands it the same extras the app passed.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/**
	 * Fills the six name fields and picks Daughter as the relation. The tests that only call this
	 * before Next show these are the fields the first screen needs.
	 */
	static void fillNames(RegistrationActivity reg) throws InterruptedException {
		type(reg, R.id.edtfirstname, "Asha");
		type(reg, R.id.edtmiddlename, "Ramesh");
		type(reg, R.id.edtlastname, "Patel");
		type(reg, R.id.edtheadfirstname, "Ramesh");
		type(reg, R.id.edtheadmiddlename, "Mohan");
		type(reg, R.id.edtheadlastname, "Patel");
		// Tapping the relation row opens reg.relationdialog, which pick then reads.
		reg.findViewById(R.id.relationll).performClick();
		pick(reg.relationdialog, "Daughter");
	}

	static RegistrationAddressActivity address(Activity reg) throws InterruptedException {
		reg.findViewById(R.id.btnregistrationnext).performClick();
		RegistrationAddressActivity addr = next(reg, RegistrationAddressActivity.class);
		// A non-empty country list with the progress dialog closed means the address screen's
		// opening request has returned.
		waitFor(() -> addr.countryname != null && !addr.countryname.isEmpty() && !addr.pd.isShowing());
		return addr;
	}

	/** Picks India, Gujarat, Anand, Borsad as the primary address and fills its fields. */
	static void fillIndianAddress(RegistrationAddressActivity addr) throws InterruptedException {
		// Each level is picked only after the level above it, because its list depends on that
		// choice. A later district change resets the taluko, as indiaNeedsTalukoBeforeNext shows.
		addr.countryll.performClick();
		pick(addr.countrydialog, "India");
		addr.statell.performClick();
		pick(addr.statedialog, "Gujarat");
		addr.districtll.performClick();
		pick(addr.districtdialog, "Anand");
		addr.talukoll.performClick();
		pick(addr.talukadialog, "Borsad");
		type(addr, R.id.edtcity, "Borsad");
		type(addr, R.id.edtpincode, "388540");
		type(addr, R.id.edtpriaddreaaslineone, "12 Station Road");
		type(addr, R.id.edtpriaddreaaslinetwo, "Near Bus Stand");
	}

	/**
	 * Tapping save shows a ProgressDialog first, and ProgressDialog is a subclass of AlertDialog.
	 * The wait skips it and returns only the result dialog shown after the service replies.
	 */
	static AlertDialog save(RegistrationPersonalDetailsActivity personal) throws InterruptedException {
		personal.findViewById(R.id.btnregistrationsave).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Throws IndexOutOfBoundsException when no request was recorded, because size() - 1 is then
	 * -1.
	 */
	static JSONObject lastRequest() {
		List<JSONObject> requests = WebServiceStub.requests();
		return requests.get(requests.size() - 1);
	}

	@Test
	public void newRegistrationGoesThroughTheThreeStepsAndBackToLogin() throws Exception {
		// Home grid position 7 is the tile that leads to login, as the next line checks.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.GridView) main.findViewById(R.id.gridViewhomepage)).performItemClick(null, 7, 7);
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.txtregister).performClick();
		RegistrationActivity reg = next(login, RegistrationActivity.class);

		// a photo from the device's images
		reg.findViewById(R.id.imgprofilepic).performClick();
		// The profile picture tap starts an image pick for a result. That request is kept so the
		// result can be answered below.
		ShadowActivity.IntentForResult pickRequest = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, shadowOf(reg).getNextStartedActivity().getAction());
		// A real 40 by 30 PNG is registered at this content URI with the shadow resolver, so the
		// activity can open and decode the chosen image.
		Uri image = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		// Delivers RESULT_OK with the image URI, as a gallery would. This sets the static flag and
		// bitmap checked next.
		shadowOf(reg).receiveResult(pickRequest.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(RegistrationActivity.isprofilepicchanged);
		assertNotNull(RegistrationActivity.bmUpload);

		fillNames(reg);
		type(reg, R.id.edtrefonefirstname, "Kiran");
		type(reg, R.id.edtrefonecity, "Anand");
		RegistrationAddressActivity addr = address(reg);
		fillIndianAddress(addr);
		// The district row stays visible because India was picked.
		assertEquals(View.VISIBLE, addr.districtll.getVisibility());
		addr.btnregistrationnext.performClick();

		RegistrationPersonalDetailsActivity personal = next(addr, RegistrationPersonalDetailsActivity.class);
		// Set straight on the view rather than through a date picker.
		personal.selecteddate.setText("05/3/1990");
		type(personal, R.id.edtpersonalmobileno, "9876543210");
		type(personal, R.id.edteducation, "B.Com");
		personal.btnfemale.performClick();
		personal.bloodgroupll.performClick();
		pick(personal.bloodgroupdialog, "O+");
		type(personal, R.id.edtcityvilage, "Borsad");
		// The native district has its own picker on the personal screen, apart from the address
		// district.
		personal.reglastdistrictll.performClick();
		pick(personal.districtdialog, "Anand");
		AlertDialog done = save(personal);

		// The success message carries the unique id the service assigned.
		assertEquals("Contact added successfully,Your unique id is 100001", shadowOf(done).getMessage().toString());
		// Each picked name goes out as an id from the stub's lists, not as text.
		JSONObject sent = lastRequest().getJSONObject("contact_details");
		assertEquals("insert_contact", lastRequest().getString("request"));
		assertEquals("Asha", sent.getString("first_name"));
		assertEquals("5", sent.getString("cboRelation"));
		assertEquals("Kiran", sent.getString("ref1_first_name"));
		assertEquals("5", sent.getString("cbo_native_district"));
		assertEquals("142", sent.getString("cboTaluko"));
		assertEquals("7", sent.getString("blood_group"));
		// A non-empty imageData shows the picked photo was encoded into the request.
		assertFalse(sent.getString("imageData").isEmpty());
		// The static bitmap is cleared once the upload is done.
		assertNull(RegistrationActivity.bmUpload);

		// The negative button leads back to login with FLAG_ACTIVITY_CLEAR_TOP, so the
		// registration screens above login are cleared from the stack.
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent back = shadowOf(personal).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** A stored contact, posted as the last step would post it. */
	static String storeContact() throws Exception {
		// Includes a secondary address (chk_Secondary true) and a native district, so the login
		// test can check that the address and personal screens are refilled from it. imageData is
		// empty.
		JSONObject c = new JSONObject().put("first_name", "Mehul").put("middle_name", "Jayesh")
				.put("last_name", "Shah").put("head_first_name", "Jayesh").put("head_middle_name", "Kanu")
				.put("head_last_name", "Shah").put("cboRelation", "4").put("ref1_first_name", "Nilesh")
				.put("ref1_city", "Nadiad").put("txt_mobile", "9825012345").put("birthdate", "14/8/1985")
				.put("gender", "Male").put("txt_education", "M.Sc").put("blood_group", "3")
				.put("cboCountry", "99").put("cboState", "4").put("cboDistrict", "6").put("cboTaluko", "151")
				.put("txtCity", "Nadiad").put("txtPincode", "387001").put("primary_add_line_1", "4 Lake View")
				.put("primary_add_line_2", "College Road").put("chk_Secondary", true)
				.put("other_cboCountry", "223").put("other_cboState", "101").put("other_txtCity", "Edison")
				.put("other_txtPincode", "08817").put("secondary_add_line_1", "9 Oak St")
				.put("secondary_add_line_2", "Apt 3").put("txt_native_place", "Nadiad")
				.put("cbo_native_district", "6").put("imageData", "");
		// Posts insert_contact through the app's own request helper, without the screens, and
		// reads the new id from t_uniqueId.
		String answer = CallWebServiceReader.excutePost(new JSONObject().put("request", "insert_contact")
				.put("contact_details", c).toString());
		return new JSONObject(answer).getString("t_uniqueId");
	}

	/**
	 * Builds a fresh login screen, fills birth date, mobile and unique id, and taps sign in
	 * without waiting. Each caller waits for its own outcome.
	 */
	static LoginActivity login(String id, String birthdate, String mobile) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.selecteddatelogin.setText(birthdate);
		type(login, R.id.edtloginmobileno, mobile);
		type(login, R.id.edtuniqueidno, id);
		login.btnsignin.performClick();
		return login;
	}

	@Test
	public void loginFillsTheStepsAndUpdateChangesTheStoredContact() throws Exception {
		String id = storeContact();
		LoginActivity login = login(id, "14/8/1985", "9825012345");
		// Peeks so that the intent stays in place for next below to take.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		RegistrationActivity reg = next(login, RegistrationActivity.class);
		// Fields are filled from the login reply after the screen opens, so the first name is
		// awaited.
		waitFor(() -> text(reg, R.id.edtfirstname).equals("Mehul"));
		assertEquals("Son", text(reg, R.id.txtrelation));
		assertEquals("Nilesh", text(reg, R.id.edtrefonefirstname));
		// This edited name must reach the stored contact through update_contact.
		type(reg, R.id.edtfirstname, "Mehulkumar");

		RegistrationAddressActivity addr = address(reg);
		// Address fields are filled asynchronously too, so the country text is awaited before the
		// others are read.
		waitFor(() -> text(addr, R.id.txtcountrynamespin).equals("India"));
		assertEquals("Kheda", text(addr, R.id.txtdistrictnamespin));
		assertEquals("Nadiad", text(addr, R.id.txttalukanamespin));
		assertEquals("United States", text(addr, R.id.txtcountrynamespinsec));
		assertEquals(View.VISIBLE, addr.displayonweblinearlayout.getVisibility());
		// The secondary district row is hidden because the secondary country is not India.
		assertEquals(View.GONE, addr.districtllsec.getVisibility());
		type(addr, R.id.edtpincode, "387002");
		addr.btnregistrationnext.performClick();

		RegistrationPersonalDetailsActivity personal = next(addr, RegistrationPersonalDetailsActivity.class);
		waitFor(() -> text(personal, R.id.edtpersonalmobileno).equals("9825012345"));
		assertEquals("14/8/1985", text(personal, R.id.selecteddate));
		assertEquals("B+", text(personal, R.id.txtbloodgroup));
		assertEquals("Kheda", text(personal, R.id.txtdistrictspintxt));
		// A logged-in save sends update_contact rather than insert_contact.
		AlertDialog done = save(personal);

		assertEquals("Contact updated successfully", shadowOf(done).getMessage().toString());
		assertEquals("update_contact", lastRequest().getString("request"));
		JSONObject stored = ContactStore.contact(id);
		// The edited first name and pincode are stored. The secondary city, untouched on every
		// screen, keeps its stored value.
		assertEquals("Mehulkumar", stored.getString("first_name"));
		assertEquals("387002", stored.getString("txtPincode"));
		assertEquals("Edison", stored.getString("other_txtCity"));
		assertEquals("9825012345", stored.getString("txt_mobile"));
	}

	@Test
	public void wrongMobileSaysUnableToGetContactDetails() throws Exception {
		String id = storeContact();
		LoginActivity login = login(id, "14/8/1985", "9825099999");
		// A mobile number that does not match the stored contact gets a toast and opens no screen.
		waitFor(() -> "Unable to get contact details".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loggedInStepsWithoutTheLoginReplyOpenEmpty() throws Exception {
		// Sets the logged-in preference without any login reply, to check that the steps open with
		// empty prompts instead of failing.
		RuntimeEnvironment.getApplication().getSharedPreferences("ssdmpref", 0).edit()
				.putBoolean("loginprefforchhatedi", true).commit();
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		// The first screen shows a progress dialog while it starts; it is awaited before typing.
		waitFor(() -> !reg.pd.isShowing());
		fillNames(reg);
		RegistrationAddressActivity addr = address(reg);
		// With no reply to fill from, the country keeps its prompt text.
		assertEquals(getString(R.string.Select_Country), text(addr, R.id.txtcountrynamespin));
		fillIndianAddress(addr);
		addr.btnregistrationnext.performClick();
		RegistrationPersonalDetailsActivity personal = next(addr, RegistrationPersonalDetailsActivity.class);
		waitFor(() -> !personal.pd.isShowing());
		assertEquals(getString(R.string.blood_grp_txt), text(personal, R.id.txtbloodgroup));
	}

	@Test
	public void failedSignInOpensNothingAndReusesNoEarlierLogin() throws Exception {
		String id = storeContact();
		// Points the service at port 1 on loopback, where nothing listens, so sign-in fails.
		// setProperty returns the previous URL, which is kept for restoring.
		String service = System.setProperty(WebServiceStub.URL_PROPERTY, "http://127.0.0.1:1/webservice");
		LoginActivity login = login(id, "14/8/1985", "9825012345");
		waitFor(() -> !login.pd.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Restores the working URL, so this tap signs in and opens registration.
		System.setProperty(WebServiceStub.URL_PROPERTY, service);
		login.btnsignin.performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, RegistrationActivity.class);
		// Fails again after a successful sign-in, to check that the earlier reply is not reused to
		// open registration.
		System.setProperty(WebServiceStub.URL_PROPERTY, "http://127.0.0.1:1/webservice");
		login.btnsignin.performClick();
		waitFor(() -> !login.pd.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyRequiredFieldShowsToastAndSendsNothing() throws Exception {
		// An empty unique id is caught before any request; the idle lets the toast show.
		LoginActivity login = login("", "14/8/1985", "9825012345");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please fill unique id.", ShadowToast.getTextOfLatestToast());

		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		fillNames(reg);
		// Blanking one required field after fillNames is enough to stop Next.
		type(reg, R.id.edtheadmiddlename, "");
		reg.btnregistrationnext.performClick();
		assertEquals("Please fill family head middle name.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// The empty request list also shows that the empty-id login posted nothing.
		assertTrue(WebServiceStub.requests().isEmpty());
	}

	@Test
	public void countryOtherThanIndiaHidesDistrictAndTalukoAndNeedsOnlyState() throws Exception {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		fillNames(reg);
		RegistrationAddressActivity addr = address(reg);
		addr.countryll.performClick();
		pick(addr.countrydialog, "Canada");
		// Outside India the district and taluko rows are hidden, so only the state is required.
		assertEquals(View.GONE, addr.districtll.getVisibility());
		assertEquals(View.GONE, addr.talukoll.getVisibility());
		addr.btnregistrationnext.performClick();
		// Next with no state picked stops with a toast.
		assertEquals("Please select State", ShadowToast.getTextOfLatestToast());

		addr.statell.performClick();
		pick(addr.statedialog, "Ontario");
		type(addr, R.id.edtcity, "Toronto");
		type(addr, R.id.edtpincode, "M5V 2T6");
		type(addr, R.id.edtpriaddreaaslineone, "1 King St");
		type(addr, R.id.edtpriaddreaaslinetwo, "Unit 5");
		addr.btnregistrationnext.performClick();
		Intent started = shadowOf(addr).getNextStartedActivity();
		// The extras carry the ids of the picked country and state as the stub lists them.
		assertEquals("38", started.getStringExtra("secondcountryid"));
		assertEquals("301", started.getStringExtra("secondstateid"));
		// the native-place picker still gets Gujarat's districts
		assertEquals(10, started.getStringArrayListExtra("gujaratidistrictname").size());
	}

	@Test
	public void indiaNeedsTalukoBeforeNext() throws Exception {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		fillNames(reg);
		RegistrationAddressActivity addr = address(reg);
		fillIndianAddress(addr);
		// Picking another district after a taluko resets the taluko to its prompt, so Next must
		// fail.
		addr.districtll.performClick();
		pick(addr.districtdialog, "Rajkot");
		assertEquals(getString(R.string.Select_Taluko), text(addr, R.id.txttalukanamespin));
		addr.btnregistrationnext.performClick();
		assertEquals("Please fill taluka name", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(addr).getNextStartedActivity());
	}

	/**
	 * Resolves app strings, so assertions follow the resource values instead of copying them.
	 */
	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
