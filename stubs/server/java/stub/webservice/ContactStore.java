/*
 * Stand-in for the contact part of the app's web service: the requests insert_contact,
 * contact_login, update_contact and get_location_details that LoginActivity and the three
 * registration screens post. Contacts are kept in memory (forgotten by reset()); the country,
 * state, district and taluka lists come from stubs/server/data/webservice/locations.json.
 * Profile photos posted as Base64 imageData are kept with their contact and served by
 * handlePhoto under /contact_photos/<uniqueId>.jpg.
 */
package stub.webservice;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactStore {
	public static final String PHOTO_PATH = "/contact_photos/";
	static final String LOCATIONS_FILE = "locations.json";
	/** Unique ids are numbers handed out in order from this one. */
	static final int FIRST_UNIQUE_ID = 100001;

	private static final Map<String, JSONObject> contacts = new LinkedHashMap<>();
	private static final Map<String, byte[]> photos = new LinkedHashMap<>();
	private static int nextId = FIRST_UNIQUE_ID;
	private static JSONObject locations;

	private ContactStore() {
	}

	/** Forgets every contact and photo; unique ids start again. */
	public static synchronized void reset() {
		contacts.clear();
		photos.clear();
		nextId = FIRST_UNIQUE_ID;
	}

	public static synchronized String handle(JSONObject body) {
		try {
			switch (body.optString("request", "")) {
				case "insert_contact":
					return insert(body);
				case "contact_login":
					return login(body);
				case "update_contact":
					return update(body);
				case "get_location_details":
					return new JSONObject().put("type", "success").put("data", locations()).toString();
				default:
					return error("Unknown request: " + body.optString("request", ""));
			}
		} catch (JSONException | IOException e) {
			return error("Bad request: " + e.getMessage());
		}
	}

	private static String insert(JSONObject body) throws JSONException {
		JSONObject details = body.optJSONObject("contact_details");
		String missing = missingField(details);
		if (missing != null) {
			return error(missing + " is required");
		}
		String id = String.valueOf(nextId++);
		JSONObject stored = new JSONObject(details.toString());
		stored.remove("imageData");
		contacts.put(id, stored);
		keepPhoto(id, details.optString("imageData", ""));
		return new JSONObject().put("type", "success").put("msg", "Contact added successfully")
				.put("t_uniqueId", id).toString();
	}

	/**
	 * The stored fields are replaced by the posted ones. The photo changes only when
	 * is_profilePic_changed is true; otherwise imageData carries the old photo's address.
	 */
	private static String update(JSONObject body) throws JSONException {
		JSONObject details = body.optJSONObject("contact_details");
		if (details == null) {
			return error("contact_details is required");
		}
		String id = details.optString("uniqueId", "").trim();
		if (!contacts.containsKey(id)) {
			return error("No contact with unique id " + id);
		}
		String missing = missingField(details);
		if (missing != null) {
			return error(missing + " is required");
		}
		JSONObject stored = new JSONObject(details.toString());
		stored.remove("imageData");
		stored.remove("uniqueId");
		stored.remove("is_profilePic_changed");
		contacts.put(id, stored);
		if (details.optBoolean("is_profilePic_changed", false)) {
			photos.remove(id);
			keepPhoto(id, details.optString("imageData", ""));
		}
		return new JSONObject().put("type", "success").put("msg", "Contact updated successfully").toString();
	}

	private static String missingField(JSONObject details) {
		if (details == null) {
			return "contact_details";
		}
		for (String key : new String[] {"first_name", "last_name", "txt_mobile", "birthdate"}) {
			if (details.optString(key, "").trim().isEmpty()) {
				return key;
			}
		}
		return null;
	}

	private static void keepPhoto(String id, String imageData) {
		if (imageData.isEmpty() || imageData.startsWith("http")) {
			return;
		}
		try {
			photos.put(id, Base64.getMimeDecoder().decode(imageData));
		} catch (IllegalArgumentException e) {
			// not Base64: no photo
		}
	}

	/** The contact whose unique id, birth date and mobile all match. */
	private static String login(JSONObject body) throws JSONException, IOException {
		JSONObject login = body.optJSONObject("login_details");
		if (login == null) {
			return error("login_details is required");
		}
		String id = login.optString("uniqueId", "").trim();
		JSONObject contact = contacts.get(id);
		if (contact == null
				|| !sameDate(contact.optString("birthdate", ""), login.optString("birthdate", ""))
				|| !digits(contact.optString("txt_mobile", "")).equals(digits(login.optString("mobile", "")))) {
			return error("Invalid login details");
		}
		return new JSONObject().put("type", "success")
				.put("contact_details", new JSONArray().put(details(id, contact))).toString();
	}

	/** The stored contact under the keys the registration screens read. */
	private static JSONObject details(String id, JSONObject c) throws JSONException, IOException {
		JSONObject d = new JSONObject();
		d.put("UniqueContactId", id);
		d.put("FirstName", c.optString("first_name", ""));
		d.put("MiddleName", c.optString("middle_name", ""));
		d.put("LastName", c.optString("last_name", ""));
		d.put("HeadFirstName", c.optString("head_first_name", ""));
		d.put("HeadMiddleName", c.optString("head_middle_name", ""));
		d.put("HeadLastName", c.optString("head_last_name", ""));
		d.put("RelationId", c.optString("cboRelation", ""));
		d.put("Ref1FirstName", c.optString("ref1_first_name", ""));
		d.put("Ref1MiddleName", c.optString("ref1_middle_name", ""));
		d.put("Ref1LastName", c.optString("ref1_last_name", ""));
		d.put("Ref1City", c.optString("ref1_city", ""));
		d.put("Ref2FirstName", c.optString("ref2_first_name", ""));
		d.put("Ref2MiddleName", c.optString("ref2_middle_name", ""));
		d.put("Ref2LastName", c.optString("ref2_last_name", ""));
		d.put("Ref2City", c.optString("ref2_city", ""));
		d.put("Photo", photos.containsKey(id) ? photoUrl(id) : "");

		address(d, c, "", "", "primary_address_line", "primary_add_line_");
		boolean secondary = c.optBoolean("chk_Secondary", false);
		d.put("SecondaryAddress", secondary ? "1" : "0");
		address(d, c, "Other", "other_", "other_address_line", "secondary_add_line_");

		d.put("BirthDate", c.optString("birthdate", ""));
		d.put("Gender", c.optString("gender", ""));
		d.put("Mobile", c.optString("txt_mobile", ""));
		d.put("PhoneLand", c.optString("other_contact_no", ""));
		d.put("Email", c.optString("email", ""));
		d.put("BloodGroup", c.optString("blood_group", ""));
		d.put("EducationId", c.optString("txt_education", ""));
		d.put("ProfessionName", c.optString("txt_occupation", ""));
		d.put("Additional_Skill", c.optString("txt_addition_skill", ""));
		d.put("NativePlace", c.optString("txt_native_place", ""));
		d.put("NativeDistrict", c.optString("cbo_native_district", ""));
		d.put("NativeDistrictName", name("district", "DistrictId", "DistrictName", c.optString("cbo_native_district", "")));
		return d;
	}

	/**
	 * One address of the contact, from the posted fields that start with in (cboCountry ..
	 * txtPincode, lines lineIn1..4) to the keys the screens read, which start with out.
	 */
	private static void address(JSONObject d, JSONObject c, String out, String in, String lineOut, String lineIn)
			throws JSONException, IOException {
		d.put(out + "CountryId", c.optString(in + "cboCountry", ""));
		d.put(out + "CountryName", name("country", "CountryID", "CountryName", c.optString(in + "cboCountry", "")));
		d.put(out + "StateId", c.optString(in + "cboState", ""));
		d.put(out + "StateName", name("state", "StateID", "StateName", c.optString(in + "cboState", "")));
		d.put(out + "DistrictId", c.optString(in + "cboDistrict", ""));
		d.put(out + "DistrictName", name("district", "DistrictId", "DistrictName", c.optString(in + "cboDistrict", "")));
		d.put(out + "TalukoId", c.optString(in + "cboTaluko", ""));
		d.put(out + "TalukoName", name("taluka", "TalukoId", "TalukoName", c.optString(in + "cboTaluko", "")));
		d.put(out + "City", c.optString(in + "txtCity", ""));
		d.put(out + "Pincode", c.optString(in + "txtPincode", ""));
		for (int i = 1; i <= 4; i++) {
			d.put(lineOut + i, c.optString(lineIn + i, ""));
		}
	}

	/** The name of the entry with this id in one of the location lists, "" when none has it. */
	private static String name(String list, String idKey, String nameKey, String id) throws JSONException, IOException {
		if (id.isEmpty()) {
			return "";
		}
		JSONArray entries = locations().getJSONArray(list);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i);
			if (id.equals(e.optString(idKey))) {
				return e.optString(nameKey, "");
			}
		}
		return "";
	}

	private static JSONObject locations() throws IOException, JSONException {
		if (locations == null) {
			locations = new JSONObject(new String(Files.readAllBytes(
					Paths.get(WebServiceStub.DATA_DIR, LOCATIONS_FILE)), StandardCharsets.UTF_8));
		}
		return locations;
	}

	/** Day, month and year compared as numbers, so 05/3/2001 and 5/03/2001 are one date. */
	static boolean sameDate(String a, String b) {
		String[] x = a.trim().split("[/\\-.]");
		String[] y = b.trim().split("[/\\-.]");
		if (x.length != 3 || y.length != 3) {
			return false;
		}
		try {
			for (int i = 0; i < 3; i++) {
				if (Integer.parseInt(x[i].trim()) != Integer.parseInt(y[i].trim())) {
					return false;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	private static String photoUrl(String id) {
		String service = System.getProperty(WebServiceStub.URL_PROPERTY, "");
		String base = service.endsWith("/webservice")
				? service.substring(0, service.length() - "/webservice".length()) : service;
		return base + PHOTO_PATH + id + ".jpg";
	}

	/** Serves a contact's photo as the app posted it (a JPEG), for GET PHOTO_PATH<uniqueId>.jpg. */
	public static void handlePhoto(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			String id = name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name;
			byte[] photo;
			synchronized (ContactStore.class) {
				photo = photos.get(id);
			}
			if (photo == null) {
				byte[] msg = "Not found".getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/plain");
				ex.sendResponseHeaders(404, msg.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(msg);
				}
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(200, photo.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(photo);
			}
		} finally {
			ex.close();
		}
	}

	/** The stored fields of a contact as posted, for checks; null when there is none. */
	public static synchronized JSONObject contact(String uniqueId) {
		JSONObject c = contacts.get(uniqueId);
		try {
			return c == null ? null : new JSONObject(c.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String error(String msg) {
		try {
			return new JSONObject().put("type", "error").put("msg", msg).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
