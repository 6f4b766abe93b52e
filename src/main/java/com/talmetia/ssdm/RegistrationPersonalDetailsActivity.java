/*
 * Collects the personal part of a contact form (birth date, gender, phone numbers, email,
 * education, occupation, skills, native place and district, blood group) and posts it as one JSON
 * request through CallWebServiceReader, together with the name, address and reference values that
 * arrive as intent extras. Setup reads the district lists from the intent. When the stored login
 * flag is set, setup also parses the login response in the background to prefill the form, and the
 * same flag later makes the save an update_contact instead of an insert_contact. The district and
 * blood-group pickers are full-screen dialogs that write the chosen ids into fields, and the save
 * task reads those fields. The photo comes from RegistrationActivity's static bitmap and flag,
 * which a successful save clears before moving to LoginActivity.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetia.ssdm.model.CallWebServiceReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationPersonalDetailsActivity extends Activity {

	Button btnregistrationsave, btnmale, btnfemale;
	ImageView imgcaledar;
	CallWebServiceReader cws;
	Activity activity;
	ProgressDialog pd;
	SharedPreferences ssdmpref;
	TextView txtdistrictspintxt, selecteddate, txtbloodgroup;
	EditText edtcityvilage, edtpersonalmobileno, edtpersonalothermobile, edtpersonalemailid, edteducation, edtoccupation,
			edtpersonaladdskill;

	/**
	 * These three only hold today's date while the picker opens; the chosen date lives in
	 * selecteddate's text.
	 */
	int _year;
	int _month;
	int _day;
	/**
	 * Both lists are filled from the launching intent, and index i of the id list belongs to index
	 * i of the name list; the district selection relies on that pairing.
	 */
	ArrayList<String> gujaratdistrictnamelist, gujaratdistrictidlist;
	/**
	 * gendervalue is what the save sends. It starts as Male and is switched by the two gender
	 * buttons and by the prefill.
	 */
	String gendervalue = "Male", senddate = "";
	Dialog districtdialog, bloodgroupdialog;
	ImageButton imgbtnback;
	LinearLayout llimgbtnback, bloodgroupll, reglastdistrictll, llbirthdatlayout;
	/**
	 * Both arrays are loaded from resources and must have the same length and order, because a
	 * name's index picks its id.
	 */
	String[] bloodgroupname, bloodgroupid;
	/**
	 * Id of the chosen native district, sent as cbo_native_district; it stays empty until a
	 * district is picked or the prefill sets it.
	 */
	String gujaratdistrictid = "";
	/**
	 * This one list is reused for every filter pass: it is cleared and refilled on each keystroke
	 * and then wrapped in a new adapter.
	 */
	final ArrayList<String> text_sort = new ArrayList<String>();
	int textlength = 0;
	/**
	 * Id of the chosen blood group; the save sends it only when txtbloodgroup no longer shows the
	 * placeholder text.
	 */
	String bloodgroupstr = "";
	ContextThemeWrapper themedContext;
	/**
	 * submitresponse holds the raw reply text of the post. It is written on the background thread
	 * and parsed in onPostExecute.
	 */
	String submitresponse = "", districtmulvatanstr = "";
	/**
	 * The update fields are filled by the prefill task and copied into the views afterwards;
	 * updateuniquecontactid also becomes the uniqueId of an update request.
	 */
	String updatebirthdate, updateuniquecontactid;
	String updategender;
	String updatemobilenumber;
	String updatebloodgrpid, updatebloodgrpname;
	String updateothermobilenumber;
	String updateemailid;
	String updateeducation;
	String updateoccupation;
	String updatenativeplace;
	String updatenativeplacedistrictid;
	String updatenativeplacedistrictname;
	String updateadditionalskills;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_personal_details_view);
		// setupviews must run first, because every listener below uses views, lists or
		// themedContext that it assigns.
		setupviews();
		imgbtnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Both back controls close the screen the same way, with the slide animation set
				// right after finish.
				overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
			}
		});
		
		llimgbtnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
			}
		});

		imgcaledar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectdate();
			}
		});

		llbirthdatlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectdate();
			}
		});

		btnmale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each gender button sets both backgrounds and gendervalue together, as the
				// prefill does, so the pair on screen and the sent value stay in step.
				btnmale.setBackgroundResource(R.drawable.male);
				btnfemale.setBackgroundResource(R.drawable.female1);
				gendervalue = "Male";

			}

		});

		btnfemale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnfemale.setBackgroundResource(R.drawable.female);
				btnmale.setBackgroundResource(R.drawable.male1);
				gendervalue = "Female";

			}
		});

		btnregistrationsave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				// Only birth date, mobile number and education are required. They are checked in
				// that order and only the first empty one is reported; the text is compared as is,
				// so a field holding only spaces passes.
				if (selecteddate.getText().toString().equals("")) {
					Toast.makeText(activity, "Please select date of birth.", Toast.LENGTH_LONG).show();
				} else if (edtpersonalmobileno.getText().toString().equals("")) {
					Toast.makeText(activity, "Please fill mobile number.", Toast.LENGTH_LONG).show();
				} else if (edteducation.getText().toString().equals("")) {
					Toast.makeText(activity, "Please fill  education detail.", Toast.LENGTH_LONG).show();
				} else {
					
					ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// A network must exist, be available and be connected, otherwise nothing is
					// sent.
					if ((connectivitymanager.getActiveNetworkInfo() != null)
							&& (connectivitymanager.getActiveNetworkInfo().isAvailable())
							&& (connectivitymanager.getActiveNetworkInfo().isConnected())) {
						// These values are read on the UI thread at click time, so edits made
						// while the task runs are not sent. Gender, district id and blood group id
						// are read from fields inside the task instead.
						registeruser(edtpersonalmobileno.getText().toString(), edtpersonalothermobile.getText().toString(),
								edtpersonalemailid.getText().toString(), edteducation.getText().toString(), edtpersonaladdskill
										.getText().toString(), selecteddate.getText().toString(), edtoccupation.getText()
										.toString(), edtcityvilage.getText().toString(), txtbloodgroup.getText()
										.toString());
					} else {
						Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG)
								.show();
					}
				}

			}
		});

		reglastdistrictll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The district picker stays closed until a native city is typed.
				if (edtcityvilage.getText().toString().equals("")) {
					Toast.makeText(themedContext, "Please fill city First.", Toast.LENGTH_LONG).show();
				} else {
					// A new dialog with new listeners is built on each click and stored in
					// districtdialog, which the back button and the item click dismiss.
					districtdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
					districtdialog.setContentView(R.layout.relationship_dialog);
					districtdialog.setCancelable(true);

					TextView txttitleofpage = (TextView) districtdialog.findViewById(R.id.txttitleofpage);
					final ListView districtlist = (ListView) districtdialog.findViewById(R.id.relationlist);
					ImageButton imgbtnback = (ImageButton) districtdialog.findViewById(R.id.imgbtnback);
					final EditText edtsearchlist = (EditText) districtdialog.findViewById(R.id.edtsearchlist);

					txttitleofpage.setText(getString(R.string.district_txt));

					// The full name list is shown until a search narrows it.
					districtlist.setAdapter(new Addressadapter(activity, R.layout.custom_spinner, gujaratdistrictnamelist));
					imgbtnback.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							districtdialog.dismiss();

						}
					});

					// Filters the district list by case-insensitive prefix match
					edtsearchlist.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							textlength = edtsearchlist.getText().length();
							text_sort.clear();
							for (int i = 0; i < gujaratdistrictnamelist.size(); i++) {
								// Names shorter than the typed text are skipped, since subSequence
								// would otherwise run past their end. With "ab" typed, "Abcd" is
								// kept because "Ab" matches ignoring case, "Xabc" is dropped, and
								// "A" is skipped as too short; empty text keeps every name.
								if (textlength <= gujaratdistrictnamelist.get(i).length()) {

									if (edtsearchlist.getText().toString()
											.equalsIgnoreCase((String)
													gujaratdistrictnamelist.get(i).subSequence(0, textlength))) {

										text_sort.add(gujaratdistrictnamelist.get(i));
									}
								}
							}
							// The new adapter over text_sort replaces the old one, so list
							// positions now index the filtered names rather than the full list.
							districtlist
									.setAdapter(new Addressadapter(activity, R.layout.custom_spinner, text_sort));
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {


						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});

					districtlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The clicked name is looked up in the full list to find its id,
							// because after filtering the position no longer lines up with
							// gujaratdistrictidlist. If two entries share a name, the later one's
							// id is kept.
							for (int i = 0; i < gujaratdistrictnamelist.size(); i++) {
								if (districtlist.getItemAtPosition(position).equals(gujaratdistrictnamelist.get(i))) {
									txtdistrictspintxt.setText(gujaratdistrictnamelist.get(i));
									gujaratdistrictid = gujaratdistrictidlist.get(i);
								}

							}

							districtdialog.dismiss();
						}
					});

					districtdialog.show();
				}

			}
		});

		bloodgroupll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bloodgroupdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				bloodgroupdialog.setContentView(R.layout.relationship_dialog);
				bloodgroupdialog.setCancelable(true);

				TextView txttitleofpage = (TextView) bloodgroupdialog.findViewById(R.id.txttitleofpage);
				final ListView bloodgrouplist = (ListView) bloodgroupdialog.findViewById(R.id.relationlist);
				ImageButton imgbtnback = (ImageButton) bloodgroupdialog.findViewById(R.id.imgbtnback);
				final EditText edtsearchlist = (EditText) bloodgroupdialog.findViewById(R.id.edtsearchlist);

				txttitleofpage.setText(getString(R.string.blood_grp_txt));

				bloodgrouplist.setAdapter(new BloodSpinadapter(activity, R.layout.custom_spinner, bloodgroupname));
				// With search hidden this list is never filtered, so the clicked position indexes
				// bloodgroupname and bloodgroupid directly.
				edtsearchlist.setVisibility(View.GONE);
				imgbtnback.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bloodgroupdialog.dismiss();

					}
				});

				bloodgrouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						txtbloodgroup.setText(bloodgroupname[position]);
						bloodgroupstr = bloodgroupid[position];
						bloodgroupdialog.dismiss();
					}
				});

				bloodgroupdialog.show();

			}
		});

	}

	private void setupviews() {
		// activity is kept as the Context for dialogs, toasts and adapters created inside
		// listeners, where this would refer to the listener.
		activity = this;
		cws = new CallWebServiceReader();
		// The Holo dialog theme exists from Honeycomb on, and older devices fall back to
		// Theme_Light_NoTitleBar. This wrapper themes the progress dialogs, alerts, the date
		// picker and two toasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
		}
		// ssdmpref holds the login flag that is read below and again in registeruser to choose
		// between update and insert, so both reads must see the same value.
		ssdmpref = activity.getSharedPreferences("ssdmpref", Context.MODE_PRIVATE);
		btnregistrationsave = (Button) findViewById(R.id.btnregistrationsave);
		imgcaledar = (ImageView) findViewById(R.id.imgcaledar);
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback=(LinearLayout) findViewById(R.id.llimgbtnback);
		bloodgroupll = (LinearLayout) findViewById(R.id.bloodgroupll);
		reglastdistrictll = (LinearLayout) findViewById(R.id.reglastdistrictll);

		edtpersonalmobileno = (EditText) findViewById(R.id.edtpersonalmobileno);
		edtpersonalothermobile = (EditText) findViewById(R.id.edtpersonalothermobile);
		edtpersonalemailid = (EditText) findViewById(R.id.edtpersonalemailid);
		edteducation = (EditText) findViewById(R.id.edteducation);
		edtoccupation = (EditText) findViewById(R.id.edtoccupation);
		edtpersonaladdskill = (EditText) findViewById(R.id.edtpersonaladdskill);
		edtcityvilage = (EditText) findViewById(R.id.edtcityvilage);

		txtbloodgroup = (TextView) findViewById(R.id.txtbloodgroup);
		txtdistrictspintxt = (TextView) findViewById(R.id.txtdistrictspintxt);
		selecteddate = (TextView) findViewById(R.id.selecteddate);
		llbirthdatlayout = (LinearLayout) findViewById(R.id.llbirthdatlayout);
		bloodgroupid = getResources().getStringArray(R.array.blood_group_ids);
		bloodgroupname = getResources().getStringArray(R.array.blood_group_names);

		Intent i = getIntent();
		// The launching intent must carry extras holding both lists as string ArrayLists with ids
		// and names at matching positions, since getExtras is used directly.
		gujaratdistrictidlist = i.getExtras().getStringArrayList("gujaratidistrictid");
		gujaratdistrictnamelist = i.getExtras().getStringArrayList("gujaratidistrictname");

		btnmale = (Button) findViewById(R.id.btnmale);
		btnfemale = (Button) findViewById(R.id.btnfemale);
		// A logged-in user edits an existing contact, so prefill the form
		if (ssdmpref.getBoolean("loginprefforchhatedi", false)) {
			// The login response travels as an intent extra and is parsed after the views and
			// district lists above are in place.
			getregistrationupdatedataforpersonal(getIntent().getStringExtra("loginresponse"));
		}

	}

	/**
	 * Builds and posts the request on a background thread and reports the outcome on the UI
	 * thread. The nine arguments are form values captured at click time; the other values come
	 * from this activity's intent extras (names, addresses, references) and from fields set by the
	 * pickers.
	 */
	private void registeruser(final String pmnoStr, final String pomnoStr, final String pemailStr, final String educStr,
			final String paddskilStr, final String seldateStr, final String occuStr, final String cityStr, final String bloodStr) {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {

				// pd is shared with the prefill task and onDestroy; it cannot be cancelled, so the
				// screen stays blocked until the post returns.
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			};

			protected Void doInBackground(Void... params) {

				Intent i = getIntent();

				// This thread's StrictMode policy is replaced with one that permits network access
				// before the post runs here.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
				StrictMode.setThreadPolicy(policy);

				JSONObject jsonobject = new JSONObject();
				// The stored flag is read again in each branch below; only an update request
				// carries uniqueId and is_profilePic_changed.
				if (ssdmpref.getBoolean("loginprefforchhatedi", false)) {
					try {
						jsonobject.put("request", "update_contact");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					try {
						jsonobject.put("request", "insert_contact");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				JSONObject contactdetails = new JSONObject();
				if (ssdmpref.getBoolean("loginprefforchhatedi", false)) {
					try {
						// If the prefill failed, updateuniquecontactid is null, and put with a
						// null value leaves uniqueId out of the request.
						contactdetails.put("uniqueId", updateuniquecontactid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (ssdmpref.getBoolean("loginprefforchhatedi", false)) {

					try {
						contactdetails.put("is_profilePic_changed", RegistrationActivity.isprofilepicchanged);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// For an update, a changed photo sends the static bitmap as a string, or an
					// empty string when no bitmap is held, and an unchanged photo sends back the
					// photourl extra.
					if (RegistrationActivity.isprofilepicchanged) {
						if (RegistrationActivity.bmUpload != null) {
							try {
								contactdetails.put("imageData", cws.BitMapToString(RegistrationActivity.bmUpload));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							try {
								contactdetails.put("imageData","");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						try {
							contactdetails.put("imageData", i.getStringExtra("photourl"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					// A new contact sends the bitmap string when one is held, otherwise an empty
					// string.
					if (RegistrationActivity.bmUpload != null) {

						try {
							contactdetails.put("imageData", cws.BitMapToString(RegistrationActivity.bmUpload));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					else {
						try {
							contactdetails.put("imageData","");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				

				try {
					// getStringExtra gives null for an absent extra, and put with null leaves that
					// key out, so any value missing from the intent is omitted from the request.
					contactdetails.put("first_name", i.getStringExtra("firstname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("middle_name", i.getStringExtra("middlename"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("last_name", i.getStringExtra("lastname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("head_first_name", i.getStringExtra("familyheadfirstname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("head_middle_name", i.getStringExtra("familyheadmiddlename"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("head_last_name", i.getStringExtra("familyheadlastname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("cboRelation", i.getStringExtra("relationtofamilyhead"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// gendervalue is read here on the background thread, so it is the value at the
					// moment the task runs.
					contactdetails.put("gender", gendervalue);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("txt_mobile", pmnoStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("other_contact_no", pomnoStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("primary_add_line_1", i.getStringExtra("secondprimaryaddresslineone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("primary_add_line_2", i.getStringExtra("secondprimaryaddresslinetwo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("primary_add_line_3", i.getStringExtra("secondprimaryaddresslinethree"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("primary_add_line_4", i.getStringExtra("secondprimaryaddresslinefour"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("cboCountry", i.getStringExtra("secondcountryid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("cboState", i.getStringExtra("secondstateid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("cboDistrict", i.getStringExtra("seconddistrictid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("cboTaluko", i.getStringExtra("secondtalukaid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("txtCity", i.getStringExtra("secondcityname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("txtPincode", i.getStringExtra("secondpincode"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("email", pemailStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref1_first_name", i.getStringExtra("refonefirstname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref1_middle_name", i.getStringExtra("refonemiddlename"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref1_last_name", i.getStringExtra("refonelastname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref2_first_name", i.getStringExtra("reftwofirstname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref2_middle_name", i.getStringExtra("reftwomiddlename"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref2_last_name", i.getStringExtra("reftwolastname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref1_city", i.getStringExtra("refonecity"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("ref2_city", i.getStringExtra("reftwocity"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				try {
					contactdetails.put("txt_education", educStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					contactdetails.put("txt_addition_skill", paddskilStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// Sent as shown on screen: dd/M/yyyy after a pick, or the server's text after
					// a prefill that was not picked again.
					contactdetails.put("birthdate", seldateStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("txt_occupation", occuStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// chk_Secondary is false when the extra is absent, and the secondary_ and
					// other_ keys that follow are sent whatever its value.
					contactdetails.put("chk_Secondary", i.getBooleanExtra("secondryflag", false));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("secondary_add_line_1", i.getStringExtra("secondsecondaryaddresslineone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("secondary_add_line_2", i.getStringExtra("secondsecondaryaddresslinetwo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails
							.put("secondary_add_line_3", i.getStringExtra("secondsecondaryaddresslinethree"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("secondary_add_line_4", i.getStringExtra("secondsecondaryaddresslinefour"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("other_cboCountry", i.getStringExtra("secondcountryidsec"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("other_cboState", i.getStringExtra("secondstateidsec"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("other_cboDistrict", i.getStringExtra("seconddistrictidsec"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("other_cboTaluko", i.getStringExtra("secondtalukaidsec"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("other_txtCity", i.getStringExtra("secondcitynamesec"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("other_txtPincode", i.getStringExtra("secondpincodesec"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// hid_uniqueId is always sent empty; it is separate from the uniqueId put
					// above for updates.
					contactdetails.put("hid_uniqueId", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// The city typed as native place. The district id below comes from the picker
					// or the prefill, and it stays empty if neither set it.
					contactdetails.put("txt_native_place", cityStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					contactdetails.put("cbo_native_district", gujaratdistrictid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The label still shows the placeholder when no blood group was picked
				if (bloodStr.equals(getString(R.string.blood_grp_txt))) {
					try {
						contactdetails.put("blood_group", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						contactdetails.put("blood_group", bloodgroupstr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				try {
					contactdetails.put("contact_add_from", "mahiti form");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// contact_details is nested under its own key next to request. Each put is
					// wrapped on its own, so a key that throws is only logged and the rest are
					// still sent.
					jsonobject.put("contact_details", contactdetails);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("response", jsonobject.toString());
				try {
					// The reply is stored for onPostExecute. If the call throws, submitresponse
					// keeps its previous value, which is empty before the first save.
					submitresponse = cws.excutePost(jsonobject.toString());
					Log.i("response", submitresponse + "helloresponse");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			};

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The progress dialog is dismissed first, so it goes away whether parsing succeeds
				// or fails.
				pd.dismiss();
				try {
					// Text that isn't JSON, including the empty string a failed post leaves, throws
					// JSONException here. It is caught and a toast says the save failed. A type
					// other than "success" shows no dialog.
					JSONObject json = new JSONObject(submitresponse);
					// getString throws on a missing key, so a reply without type or msg, or a
					// new-contact reply without t_uniqueId, ends in the toast below.
					if (json.getString("type").equals("success")) {
						// The photo flag and bitmap are static on RegistrationActivity; clearing
						// them keeps a later registration from resending this photo.
						RegistrationActivity.isprofilepicchanged=false;
						if (RegistrationActivity.bmUpload != null) {
							RegistrationActivity.bmUpload = null;
						}
						if (json.getString("msg").equals("success")) {

						}

						AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
						// Only this exact message gets the new id appended, giving "Contact added
						// successfully,Your unique id is " followed by t_uniqueId; any other
						// success message is shown as received.
						if (json.getString("msg").equals("Contact added successfully")) {
							builder.setMessage(json.getString("msg") + ",Your unique id is "
									+ json.getString("t_uniqueId"));
						} else {
							builder.setMessage(json.getString("msg"));
						}

						// The dialog cannot be cancelled, so Ok is the only way out, and it always
						// leads to the login screen.
						builder.setCancelable(false);

						builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// CLEAR_TOP removes activities above an existing LoginActivity in
								// the task, and finish closes this one as well, so Back does not
								// return to the form.
								startActivity(new Intent(activity, LoginActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

								finish();
								overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(themedContext, "Unable to save contact details", Toast.LENGTH_LONG).show();
				}

			};
		}.execute();
	}

	/**
	 * Opens the picker at today's date each time, not at a date already chosen; the result arrives
	 * in onDateSetHandelerstart.
	 */
	protected void selectdate() {
		final Calendar calendar = Calendar.getInstance();
		_year = calendar.get(Calendar.YEAR);
		_month = calendar.get(Calendar.MONTH);
		_day = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(themedContext, onDateSetHandelerstart, _year, _month, _day)
				.show();
	}

	private DatePickerDialog.OnDateSetListener onDateSetHandelerstart = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months run 0 to 11, hence month + 1. Picking 5 March 2001 gives month 2,
			// pickeddate "5-3-2001", and the label shows "05/3/2001".
			String pickeddate = day + "-" + (month + 1) + "-" + year;
			// The parse-then-format step turns the unpadded picker numbers into the display form;
			// SimpleDateFormat accepts a one-digit day or month when parsing numeric fields.
			SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat outputFormat = new SimpleDateFormat("dd/M/yyyy");

			Date date = null;
			try {
				date = inputFormat.parse(pickeddate);
				System.out.println(date);
				System.out.println(inputFormat.format(date));

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// senddate and the label get the same text; the save reads the label.
			senddate = outputFormat.format(date);
			selecteddate.setText(outputFormat.format(date));
		}
	};


	/**
	 * Shows a string array with the custom_spinner row layout, the same in the list and in a
	 * drop-down.
	 */
	public class BloodSpinadapter extends ArrayAdapter<String> {
		private Context context;
		String[] itemlist;

		public BloodSpinadapter(Context ctx, int txtViewResourceId, String[] attachplist) {
			super(ctx, txtViewResourceId, attachplist);
			itemlist = attachplist;
			context = ctx;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * A new row is inflated on every call and the recycled view is ignored. The text of the
		 * item at pos goes into txtaddcontact.
		 */
		public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mySpinner = inflater.inflate(R.layout.custom_spinner, prnt, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.txtaddcontact);
			main_text.setText(itemlist[pos]);

			return mySpinner;
		}
	}

	/**
	 * Works like BloodSpinadapter but over an ArrayList. It keeps the list it was given, so over
	 * text_sort it shows whatever that shared list holds.
	 */
	public class Addressadapter extends ArrayAdapter<String> {
		private Context context;
		ArrayList<String> itemlist;

		public Addressadapter(Context ctx, int txtViewResourceId, ArrayList<String> attachplist) {
			super(ctx, txtViewResourceId, attachplist);
			itemlist = attachplist;
			context = ctx;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mySpinner = inflater.inflate(R.layout.custom_spinner, prnt, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.txtaddcontact);
			main_text.setText(itemlist.get(pos));

			return mySpinner;
		}
	}

	/**
	 * Fills the update fields from the login response on a background thread, then copies them
	 * into the views on the UI thread. The response must be JSON with type success and a non-empty
	 * contact_details array, and only that array's first element is used.
	 */
	private void getregistrationupdatedataforpersonal(final String loginresponse) {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {

				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			};

			protected Void doInBackground(Void... params) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
				StrictMode.setThreadPolicy(policy);

				try {
					JSONObject json = new JSONObject(loginresponse);
					if (json.getString("type").equals("success")) {
						JSONArray contact_details = json.getJSONArray("contact_details");
						// A getString that throws, for example on a missing key, stops the copying
						// at that point; fields read before it keep their values.
						JSONObject object = contact_details.getJSONObject(0);
						updatebirthdate = cws.checknullvalue(object.getString("BirthDate"));
						updategender = cws.checknullvalue(object.getString("Gender"));
						updatemobilenumber = cws.checknullvalue(object.getString("Mobile"));
						updateothermobilenumber = cws.checknullvalue(object.getString("PhoneLand"));
						updateemailid = cws.checknullvalue(object.getString("Email"));
						updatebloodgrpid = cws.checknullvalue(object.getString("BloodGroup"));
						// Maps the stored id to its display name by index; if no id matches,
						// updatebloodgrpname keeps its earlier value, null on a first load.
						for (int j = 0; j < bloodgroupid.length; j++) {

							if (bloodgroupid[j].equals(updatebloodgrpid)) {
								updatebloodgrpname = bloodgroupname[j];
							}
						}

						// The EducationId value is what fills the education text field.
						updateeducation = cws.checknullvalue(object.getString("EducationId"));
						updateoccupation = cws.checknullvalue(object.getString("ProfessionName"));
						updateadditionalskills = cws.checknullvalue(object.getString("Additional_Skill"));
						updatenativeplace = cws.checknullvalue(object.getString("NativePlace"));
						updatenativeplacedistrictname = cws.checknullvalue(object.getString("NativeDistrictName"));
						updatenativeplacedistrictid = cws.checknullvalue(object.getString("NativeDistrict"));
						updateuniquecontactid = cws.checknullvalue(object.getString("UniqueContactId"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			};

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pd.dismiss();
				// The contact id is read last, so null means the copy failed or stopped early; the
				// form then stays as for a new registration.
				if (updateuniquecontactid == null) {
					return;
				}
				selecteddate.setText(updatebirthdate);
				edtpersonalmobileno.setText(updatemobilenumber);
				edtpersonalothermobile.setText(updateothermobilenumber);
				edtpersonalemailid.setText(updateemailid);
				edteducation.setText(updateeducation);
				edtoccupation.setText(updateoccupation);
				edtpersonaladdskill.setText(updateadditionalskills);
				edtcityvilage.setText(updatenativeplace);
				txtdistrictspintxt.setText(updatenativeplacedistrictname);

				// Any value other than exactly Male selects Female.
				if (updategender.equals("Male")) {
					btnmale.setBackgroundResource(R.drawable.male);
					btnfemale.setBackgroundResource(R.drawable.female1);
					gendervalue = "Male";
				} else {
					btnfemale.setBackgroundResource(R.drawable.female);
					btnmale.setBackgroundResource(R.drawable.male1);
					gendervalue = "Female";
				}

				txtbloodgroup.setText(updatebloodgrpname);
				
				// Setting the ids as well lets a save made without reopening the pickers resend
				// the stored blood group and district.
				bloodgroupstr=updatebloodgrpid;
				gujaratdistrictid=updatenativeplacedistrictid;
				
			};
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// A screen rotated or closed while the details load or save takes its dialog along; the
		// dismiss in onPostExecute then does nothing.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
