/*
 * Runs a timed multiple-choice quiz: onCreate reads ids from the launching intent and calls
 * loadQuizData, which posts an encrypted request, fills the shared questions list from the
 * decrypted reply and shows the first question with its countdown. Tapping an option runs one of
 * the four chooseOption methods, which score the first tap and colour the right and wrong options.
 * The next button is hidden while the countdown runs and leads through onNextPressed to
 * goToNextQuestion, sometimes by way of an interstitial ad whose close also calls
 * goToNextQuestion. After the last question the score is shown; if it is above zero, submitScore
 * posts it and then starts another app's activity, whose result brings up the server's message.
 * The flags answered, answerPending, optionSelected and advanceRequested, plus currentIndex and
 * correctCount, are the state these methods share.
 */
package fc.info.appdata;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.photo.facewarp.R;
import com.app.photo.facewarp.help.ApiCrypto;
import com.app.photo.facewarp.help.CipherHelper;
import com.app.photo.facewarp.help.KeyProvider;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fc.info.appdata.text.MyButton_lato_bold;
import fc.info.appdata.text.MyTextView_lato_bold;
import fc.info.appdata.text.MyTextView_lato_medium;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity {
	/**
	 * Container the banner AdView is added to at runtime by loadBannerAd.
	 */
	LinearLayout adContainer;
	ScrollView scrollView;
	ProgressBar progressBar;
	RelativeLayout mainLayout;
	ImageView overlayAdImage;
	/**
	 * Set by onPause, onStop and onDestroy and cleared only in onCreate, so once this instance has
	 * been paused onNextPressed never shows the interstitial again.
	 */
	boolean paused;
	AdView bannerAdView;
	/**
	 * Static, so one list is shared by every instance of the activity; loadQuizData replaces it
	 * with an empty list before each request and fills it from the reply in server order.
	 */
	public static ArrayList<QuizQuestion> questions;
	/**
	 * answered blocks scoring after the first option tap of a question, answerPending blocks
	 * recolouring after it, and optionSelected records that some option was tapped so
	 * goToNextQuestion may advance; goToNextQuestion resets answered and answerPending for each
	 * new question and clears optionSelected only while a question remains.
	 */
	boolean answerPending = true, answered = false, optionSelected = false;
	/**
	 * True from the first countdown tick until onFinish.
	 */
	boolean timerRunning = false;
	LinearLayout optionALayout, optionBLayout, optionCLayout, optionDLayout;
	/**
	 * advanceRequested becomes 1 on the first next press and is never reset; currentIndex is the
	 * shown question's position in questions; correctCount counts first taps that matched the
	 * answer; random is the server's Random value, the odds denominator used by onNextPressed.
	 */
	int advanceRequested = 0, currentIndex = 0, correctCount = 0, random;
	/**
	 * Copied from correctCount once currentIndex reaches questions.size(), and sent as Score by
	 * submitScore.
	 */
	int score;
	/**
	 * Countdown length in milliseconds for each question, from the server's Timer field.
	 */
	long timerDuration;
	CountDownTimer questionTimer;
	/**
	 * Ad unit ids taken from the quiz reply's Banner and Interstitial fields.
	 */
	String bannerAd, interstitialAd;
	com.b.a.a.a_2 alertHelper;
	MyTextView_lato_bold toolbarTitle, questionText;
	MyTextView_lato_medium option1Text, option2Text, option3Text, option4Text,
			labelAText, labelBText, labelCText, labelDText;
	TextView timerText;

	ImageView quizImage, nextButton;
	/**
	 * Read from the launching intent in onCreate, or zero and empty when the extras or the
	 * companion package are missing; groupId and countryCode go into the quiz request, the rest
	 * into the score submission.
	 */
	int registerId, deviceId, offerId, groupId;
	String uniqueId, countryCode;
	/**
	 * Milliseconds since the stored last banner and interstitial times, computed once in onCreate;
	 * with no stored time the default 0 makes the value the whole current epoch time, far more
	 * than a day.
	 */
	long msSinceBanner, msSinceInterstitial;

	/**
	 * Message from a successful score submission, held until onActivityResult shows it.
	 */
	String pointsMessage;

	/**
	 * Preferences file holding the last ad timestamps as strings of epoch milliseconds.
	 */
	SharedPreferences adPrefs;

	/**
	 * getPackageInfo throws NameNotFoundException when no package of that name is installed, which
	 * is the only way installed turns false.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager packageManager = getPackageManager();
		boolean installed = true;
		try {
			packageManager.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Handles a tap on the next button. advanceRequested is set first because goToNextQuestion,
	 * called here directly or later from the interstitial's onAdClosed, does nothing until it is
	 * 1.
	 */
	private void onNextPressed() {
		advanceRequested = 1;
		nextButton.setVisibility(View.VISIBLE);
		// The ad path is considered only when an interstitial has been created and has finished
		// loading and the activity has not been paused; otherwise the quiz advances at once.
		if ((mInterstitialAd != null && mInterstitialAd.isLoaded()) && !paused) {
			// show the interstitial with a chance of one in "random", at most once a day
			Random r = new Random();
			// nextInt(random) + 1 is uniform over 1..random, so matching random has a 1 in random
			// chance; with Random = 4, draws 1, 2 and 3 advance and 4 tries the ad. random must be
			// positive, since nextInt throws IllegalArgumentException otherwise.
			int result = r.nextInt(random) + 1;
			if (result == random) {
				// Even on a winning draw the ad is shown only if more than DateUtils.DAY_IN_MILLIS
				// (86,400,000 ms) has passed since the stored interstitial time; the quiz then
				// advances from onAdClosed rather than here.
				if (msSinceInterstitial > DateUtils.DAY_IN_MILLIS) {
					mInterstitialAd.show();
				} else {
					goToNextQuestion();
				}
			} else {
				goToNextQuestion();
			}
		} else {
			goToNextQuestion();
		}
	}

	/**
	 * Handles a tap on option A (answer value 1). optionSelected is set on every tap, but only the
	 * first tap per question is scored, because answered stays true until goToNextQuestion moves
	 * on.
	 */
	private void chooseOptionOne() {
		optionSelected = true;
		if (answered == false) {
			answered = true;
			// A correct tap adds one to correctCount and paints only A with the right drawable and
			// the other three plain.
			if (questions.get(currentIndex).getAnswer() == 1) {
				correctCount += 1;
				if (answerPending == true) {

					optionALayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_right_option_base));
					optionBLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionCLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionDLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));

					answerPending = false;
				}
			} else {
				// On a wrong tap A gets the wrong drawable and the option holding the answer gets
				// the right one; for answer 3, A is wrong, C right, B and D plain. An answer value
				// outside 2..4 leaves the backgrounds unchanged, yet answerPending still turns
				// false.
				if (answerPending == true) {

					if (questions.get(currentIndex).getAnswer() == 2) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionBLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 3) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionCLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 4) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionDLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
					}
					answerPending = false;
				}
			}
		}
	}

	/**
	 * Option B counterpart of chooseOptionOne: answer 2 is correct, otherwise B is marked wrong
	 * and the answer's option right.
	 */
	private void chooseOptionTwo() {
		optionSelected = true;
		if (answered == false) {
			answered = true;
			if (questions.get(currentIndex).getAnswer() == 2) {
				correctCount += 1;
				if (answerPending == true) {
					optionALayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionBLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_right_option_base));
					optionCLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionDLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					answerPending = false;
				}
			} else {
				// For a wrong tap with answer 1, A becomes right and B wrong, while C and D return
				// to plain.
				if (answerPending == true) {

					if (questions.get(currentIndex).getAnswer() == 1) {
						optionALayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 3) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionCLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 4) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionDLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
					}
					answerPending = false;
				}
			}
		}
	}

	/**
	 * Option C counterpart of chooseOptionOne, with 3 as the correct answer value.
	 */
	private void chooseOptionThree() {
		optionSelected = true;
		if (answered == false) {
			answered = true;
			if (questions.get(currentIndex).getAnswer() == 3) {
				correctCount += 1;
				if (answerPending == true) {
					optionALayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionBLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionCLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_right_option_base));
					optionDLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					answerPending = false;
				}
			} else {
				if (answerPending == true) {
					if (questions.get(currentIndex).getAnswer() == 2) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionBLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 1) {
						optionALayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 4) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
						optionDLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
					}
					answerPending = false;
				}
			}
		}
	}

	/**
	 * Option D counterpart of chooseOptionOne, with 4 as the correct answer value.
	 */
	private void chooseOptionFour() {
		optionSelected = true;
		if (answered == false) {
			answered = true;
			if (questions.get(currentIndex).getAnswer() == 4) {
				correctCount += 1;
				if (answerPending == true) {
					optionALayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionBLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionCLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionDLayout
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.quiz_right_option_base));
					answerPending = false;
				}
			} else {
				if (answerPending == true) {
					if (questions.get(currentIndex).getAnswer() == 2) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionBLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 3) {
						optionALayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionCLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
					}
					if (questions.get(currentIndex).getAnswer() == 1) {
						optionALayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.quiz_right_option_base));
						optionBLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionCLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_option_base));
						optionDLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.quiz_wrong_option_base));
					}
					answerPending = false;
				}
			}
		}
	}

	

	/**
	 * Fetches the quiz. The body is the JSON of group, app ids and country, encrypted by
	 * ApiCrypto, and the URL comes from secureUrl; any exception while building them is only
	 * printed, leaving the progress bar showing.
	 */
	private void loadQuizData() {
		try {

			RequestQueue requestQueue = Volley.newRequestQueue(this);
			// secureUrl decrypts the stored endpoint and returns null if decryption fails.
			String url = secureUrl(Utils.QuizApi());
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("GroupId", groupId);
			jsonObject.put("AppUniqueId",
					getResources().getString(R.string.AppUniqueId));
			jsonObject.put("Id", getResources().getString(R.string.Id));
			jsonObject.put("CountryCode", countryCode);

			final String requestBody = ApiCrypto.encrypt(this,
					jsonObject.toString());

			// Reset before the request, so the reply's loop appends to a fresh list; until the
			// reply arrives the list is empty.
			questions = new ArrayList<>();

			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// The reply body is itself encrypted and is decrypted before JSON
								// parsing; a failure there, like any missing field, lands in the
								// catch below and shows the error dialog.
								JSONObject jsonObj = new JSONObject(ApiCrypto
										.decrypt(QuizActivity.this,
												response));
								// Timer and Random are read before Status is checked, so even a
								// failed-status reply must carry them or it is handled as an
								// error.
								Boolean status = jsonObj.getBoolean("Status");
								timerDuration = jsonObj.getLong("Timer");
								random = jsonObj.getInt("Random");

								if (status) {
									JSONArray array = jsonObj
											.getJSONArray("QuizResponses");
									bannerAd = jsonObj.getString("Banner");
									interstitialAd = jsonObj
											.getString("Interstitial");
									// Each element must carry every field read below; one missing
									// key throws and sends the whole load to the error dialog.
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);

										QuizQuestion quizQuestion = new QuizQuestion();

										quizQuestion.setId(obj.getInt("Id"));
										quizQuestion.setTitle(obj.getString("Title"));
										quizQuestion.setImage(obj.getString("Image"));
										quizQuestion.setAnswerOne(obj
												.getString("AnswerOne"));
										quizQuestion.setAnswerTwo(obj
												.getString("AnswerTwo"));
										quizQuestion.setAnswerThree(obj
												.getString("AnswerThree"));
										quizQuestion.setAnswerFour(obj
												.getString("AnswerFour"));
										quizQuestion.setAnswer(obj.getInt("Answer"));
										quizQuestion.setType(obj.getInt("Type"));
										quizQuestion.setQuizStatus(obj
												.getBoolean("QuizStatus"));

										questions.add(quizQuestion);
									}
									// The countdown and the display of index 0 come only after the
									// list is filled; an empty QuizResponses array makes
									// get(currentIndex) throw, which is caught and shown as the
									// error dialog.
									startQuestionTimer();
									questionText.setText(questions
											.get(currentIndex).getTitle());
									option1Text.setText(questions
											.get(currentIndex).getAnswerOne());
									option2Text.setText(questions
											.get(currentIndex).getAnswerTwo());
									option3Text.setText(questions
											.get(currentIndex).getAnswerThree());
									option4Text.setText(questions
											.get(currentIndex).getAnswerFour());
									// An empty Image string hides the picture; otherwise Picasso
									// loads the URL into quizImage asynchronously.
									if (questions.get(currentIndex).getImage()
											.equals("")) {
										quizImage
												.setVisibility(View.GONE);
									} else {
										quizImage
												.setVisibility(View.VISIBLE);
										Picasso.with(QuizActivity.this)
												.load(questions
														.get(currentIndex)
														.getImage())
												.into(quizImage);
									}
									// Swaps the spinner for the quiz layout once the first
									// question is on screen.
									progressBar.setVisibility(View.INVISIBLE);
									mainLayout.setVisibility(View.VISIBLE);

									// After 100 ms, animates scrollY from its current value to the
									// scroll view's bottom coordinate over 1500 ms; every
									// animation frame also posts a fullScroll(FOCUS_UP) 100 ms
									// later, so the view is pulled back to the top during and
									// after the animation.
									scrollView
											.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															ValueAnimator animator = ValueAnimator
																	.ofInt(scrollView
																			.getScrollY(),
																			scrollView
																					.getBottom());

															animator.setDuration(
																	1500);
															animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
																public void onAnimationUpdate(
																		ValueAnimator animation) {
																	int n = (Integer) animation
																			.getAnimatedValue();
																	scrollView
																			.scrollTo(
																					0,
																					n);
																	scrollView
																			.postDelayed(
																					new Runnable() {
																						@Override
																						public void run() {
																							scrollView
																									.fullScroll(View.FOCUS_UP);
																						}
																					},
																					100);

																}
															});
															animator.start();
														}
													}, 100);

									// Both branches load the banner first and then the
									// interstitial; that order matters because setupInterstitial
									// also calls loadAd on bannerAdView, which exists only once
									// loadBannerAd has created it.
									if (!bannerAd.isEmpty()) {
										loadBannerAd();
										setupInterstitial();

									} else {
										bannerAd = jsonObj.getString("Banner");
										interstitialAd = jsonObj
												.getString("Interstitial");
										loadBannerAd();
										setupInterstitial();
									}

								} else {
									// A false Status shows the server's Message in a
									// non-cancelable dialog, with the quiz layout visible behind
									// it but no question loaded.
									progressBar.setVisibility(View.INVISIBLE);
									mainLayout.setVisibility(View.VISIBLE);
									InfoDialog cdd = new InfoDialog(
											QuizActivity.this, "Daily Tasks",
											jsonObj.getString("Message"),
											"Okay", 1, 1);
									cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
									cdd.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													android.graphics.Color.TRANSPARENT));
									cdd.setCancelable(false);
									cdd.setCanceledOnTouchOutside(false);
									// Shown only while the activity is not finishing, because the
									// reply can arrive after the user has left.
									if (!QuizActivity.this.isFinishing()) {
										cdd.show();
									}

								}

							} catch (Exception e) {
								// A parse or decryption failure hides the spinner but leaves
								// mainLayout hidden, so only the error dialog is visible.
								e.printStackTrace();
								progressBar.setVisibility(View.INVISIBLE);
								InfoDialog cdd = new InfoDialog(
										QuizActivity.this, "Error",
										"Please try after sometimes..!!",
										"Okay", 1, 1);
								cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
								cdd.getWindow().setBackgroundDrawable(
										new ColorDrawable(
												android.graphics.Color.TRANSPARENT));
								cdd.setCancelable(false);
								cdd.setCanceledOnTouchOutside(false);
								if (!QuizActivity.this.isFinishing()) {
									cdd.show();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and HTTP failures end in the same error dialog as a bad
							// reply.
							progressBar.setVisibility(View.INVISIBLE);
							InfoDialog cdd = new InfoDialog(QuizActivity.this,
									"Error",
									"Please try after sometimes..!!", "Okay", 1,
									1);
							cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
							cdd.getWindow().setBackgroundDrawable(
									new ColorDrawable(
											android.graphics.Color.TRANSPARENT));
							cdd.setCancelable(false);
							cdd.setCanceledOnTouchOutside(false);
							if (!QuizActivity.this.isFinishing()) {
								cdd.show();
							}
						}
					}) {

				// Sends the encrypted string as its UTF-8 bytes; no params are set, so without
				// this override the POST would carry no payload.
				@Override
				public byte[] getBody() {
					try {
						return requestBody == null ? null : requestBody
								.getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
						return null;
					}
				}
			};
			requestQueue.add(stringRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created by setupInterstitial once the quiz reply arrives; null until then, which
	 * onNextPressed checks.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * Builds the interstitial from the server's unit id and loads it. The same AdRequest is also
	 * passed to bannerAdView.loadAd, so loadBannerAd must already have run.
	 */
	private void setupInterstitial() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(interstitialAd);
		// Listed device ids are registered as test devices so they receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("").build();
		bannerAdView.loadAd(adRequest);

		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLeftApplication() {
				String ts = Long.toString(System.currentTimeMillis());
				SharedPreferences.Editor editor = adPrefs.edit();
				editor.putString("quiz_last_interstial_timing", ts);
				editor.commit();
			}

			@Override
			public void onAdOpened() {
			}

			// Closing the ad resumes the flow onNextPressed skipped: advanceRequested is already
			// 1, so goToNextQuestion proceeds as if the button had advanced directly.
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				goToNextQuestion();
			}

			@Override
			public void onAdLoaded() {
			}

		});
	}

	/**
	 * Moves to the next question or, after the last one, to the score. Nothing happens until the
	 * next button has been pressed once; if no option was tapped on the current question, the else
	 * branch hands the select-answer text to an a_2 object instead of advancing.
	 */
	private void goToNextQuestion() {
		if (advanceRequested == 1) {
			if (optionSelected == true) {

				scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							public void onGlobalLayout() {
								int viewHeight = scrollView.getMeasuredHeight();
								int contentHeight = scrollView.getChildAt(0)
										.getHeight();
								if (viewHeight - contentHeight < 0) {

								}
							}
						});

				// The old countdown is cancelled before a new one starts so two timers never write
				// timerText at once; startQuestionTimer also hides the next button until the new
				// countdown ends.
				questionTimer.cancel();
				startQuestionTimer();
				answered = false;
				answerPending = true;
				// With 5 questions, leaving index 3 makes currentIndex 4, equal to size - 1, so
				// the button shows the calculate icon; leaving index 4 makes it 5, equal to size,
				// which skips the display block and opens the score dialog.
				currentIndex += 1;
				if (currentIndex == questions.size() - 1) {
					nextButton.setImageResource(R.drawable.quiz_ic_calculate);
				} else {
					nextButton
							.setImageResource(R.drawable.quiz_next_question);
				}
				// Only a valid index is rendered; its texts, plain backgrounds and image replace
				// the previous question's, and optionSelected is cleared so the next press needs a
				// fresh tap.
				if (currentIndex < questions.size()) {
					questionText.setText(questions.get(currentIndex).getTitle());
					option1Text.setText(questions.get(currentIndex)
							.getAnswerOne());
					option2Text.setText(questions.get(currentIndex)
							.getAnswerTwo());
					option3Text.setText(questions.get(currentIndex)
							.getAnswerThree());
					option4Text.setText(questions.get(currentIndex)
							.getAnswerFour());
					optionALayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionBLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionCLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));
					optionDLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.quiz_option_base));

					if (questions.get(currentIndex).getImage().equals("")) {
						quizImage.setVisibility(View.GONE);
					} else {
						quizImage.setVisibility(View.VISIBLE);
						Picasso.with(this)
								.load(questions.get(currentIndex).getImage())
								.into(quizImage);
					}
					optionSelected = false;
				}
				if (currentIndex > questions.size() - 1) {
				}
				// All questions are done: answered is set so later option taps neither score nor
				// recolour, score is fixed from correctCount, and the countdown restarted above is
				// cancelled in either branch.
				if (currentIndex == questions.size()) {
					answered = true;
					score = correctCount;

					// A zero score gets only an information dialog, and nothing is submitted.
					if (score == 0) {
						questionTimer.cancel();
						// For 3 correct out of 5 the text reads Success ratio : 3/5.
						String msg = "Success ratio : " + correctCount + "/"
								+ questions.size();
						InfoDialog cdd = new InfoDialog(QuizActivity.this,
								"Score", msg, "Okay", 1, 1);
						cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
						cdd.getWindow().setBackgroundDrawable(
								new ColorDrawable(
										android.graphics.Color.TRANSPARENT));
						cdd.setCancelable(false);
						cdd.setCanceledOnTouchOutside(false);
						if (!QuizActivity.this.isFinishing()) {
							cdd.show();
						}
					} else {
						questionTimer.cancel();
						String msg = "Success ratio : " + correctCount + "/"
								+ questions.size();
						// A nonzero score uses a plain Dialog with the act_dialog_general layout,
						// so its button can be relabelled Submit and wired to dismiss the dialog
						// and call submitScore.
						final Dialog dialog = new Dialog(QuizActivity.this);
						dialog.setContentView(R.layout.act_dialog_general);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(
										android.graphics.Color.TRANSPARENT));
						dialog.show();
						MyTextView_lato_bold title_dialog = (MyTextView_lato_bold) dialog
								.findViewById(R.id.title_dialog);
						title_dialog.setVisibility(View.VISIBLE);
						title_dialog.setText("Score");
						MyTextView_lato_bold message = (MyTextView_lato_bold) dialog
								.findViewById(R.id.message);
						message.setText(msg);
						MyButton_lato_bold btn_continue = (MyButton_lato_bold) dialog
								.findViewById(R.id.btn_continue);
						btn_continue.setText("Submit");
						btn_continue.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								submitScore();
							}
						});
					}
				}

				// Repeats the scroll animation used after loading, for the new question or the
				// score state.
				scrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ValueAnimator animator = ValueAnimator.ofInt(
								scrollView.getScrollY(), scrollView.getBottom());

						animator.setDuration(1500);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							public void onAnimationUpdate(
									ValueAnimator animation) {
								int n = (Integer) animation.getAnimatedValue();
								scrollView.scrollTo(0, n);
								scrollView.postDelayed(new Runnable() {
									@Override
									public void run() {
										scrollView.fullScroll(View.FOCUS_UP);
									}
								}, 100);

							}
						});
						animator.start();
					}
				}, 100);

			} else {
				// With no option tapped, a new a_2 is set up with the values below and given the
				// prompt; currentIndex and the running timer are left as they are.
				alertHelper = new com.b.a.a.a_2(this);
				alertHelper.b(com.b.a.a.a_2.f);
				alertHelper.a(com.b.a.a.a_2.c);
				alertHelper.c(0);
				alertHelper.a("Please select answer.",
						com.b.a.a.a_2.j);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		paused = true;
	}

	/**
	 * Decrypts an encrypted endpoint with the key from KeyProvider; any failure is printed and
	 * null is returned to the caller.
	 */
	public String secureUrl(String data) {
		String url = null;
		try {
			KeyProvider kp = new KeyProvider(this);
			url = CipherHelper.decrypt(kp.getKey(), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Starts a fresh countdown of timerDuration ms that ticks every second, and hides the next
	 * button, so a question cannot be left before its time runs out. The timer is stored in
	 * questionTimer, which goToNextQuestion and onDestroy cancel.
	 */
	public void startQuestionTimer() {
		nextButton.setVisibility(View.INVISIBLE);
		questionTimer = new CountDownTimer(timerDuration, 1000) {
			@Override
			public void onFinish() {
				// At the end the next button reappears, with the calculate icon on the last
				// question and the next icon otherwise.
				timerText.setText("0");
				timerRunning = false;
				if (currentIndex == questions.size() - 1) {
					nextButton
							.setImageResource(R.drawable.quiz_ic_calculate);
				} else {
					nextButton
							.setImageResource(R.drawable.quiz_next_question);
				}
				nextButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				timerRunning = true;
				// Shows whole seconds left, rounded down: 14,300 ms displays 14 and 900 ms
				// displays 0; either branch shows the same value.
				if (millisUntilFinished / 1000 >= 10) {
					String strValue = millisUntilFinished / 1000 + "";
					strValue = strValue.trim();
					timerText.setText(strValue);
				} else {
					String strValue = millisUntilFinished / 1000 + "";
					strValue = strValue.trim();
					timerText.setText(strValue);
				}
			}
		}.start();
	}

	/**
	 * Posts the final score for this offer and, on success, hands off to another app's activity.
	 * The body carries the ids from the launching intent, this package name, OfferAction 6 and
	 * score, encrypted the same way as the quiz request.
	 */
	protected void submitScore() {
		progressBar.setVisibility(View.VISIBLE);
		String offerPackage = this.getPackageName();
		try {

			RequestQueue requestQueue = Volley.newRequestQueue(this);
			String url = secureUrl(Utils.QuizPoint());

			JSONObject jsonObject = new JSONObject();

			jsonObject.put("RegisterId", registerId);
			jsonObject.put("DeviceId", deviceId);
			jsonObject.put("UniqueId", uniqueId);
			jsonObject.put("OfferId", offerId);
			jsonObject.put("OfferAction", 6);
			jsonObject.put("OfferPackage", offerPackage);
			jsonObject.put("Score", score);

			final String requestBody = ApiCrypto.encrypt(this,
					jsonObject.toString());

			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObj = new JSONObject(ApiCrypto
										.decrypt(QuizActivity.this,
												response));
								Boolean status = jsonObj.getBoolean("Status");
								// On success the server message is kept in pointsMessage rather
								// than shown; it appears only after the launched activity returns
								// to onActivityResult with code 200 and data.
								if (status) {
									pointsMessage = jsonObj
											.getString("Message");
									progressBar.setVisibility(View.INVISIBLE);
									// The activity is started by explicit component name, so it
									// runs only when that package is installed; otherwise a short
									// toast appears and pointsMessage is never displayed.
									if (isPackageInstalled("com.dailytaskapp")) {
										Intent intent = new Intent();
										intent.setComponent(new ComponentName(
												"com.dailytaskapp",
												"com.dailytaskapp.activities.ListUpdateActivity"));
										startActivityForResult(intent, 200);
									} else {
										Toast.makeText(QuizActivity.this,
												"Something Wrong",
												Toast.LENGTH_SHORT).show();
									}

								} else {
									// A false Status shows the server's reason in a non-cancelable
									// dialog.
									progressBar.setVisibility(View.INVISIBLE);
									InfoDialog cdd = new InfoDialog(
											QuizActivity.this, "Daily Tasks",
											jsonObj.getString("Message"),
											"Okay", 1, 1);
									cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
									cdd.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													android.graphics.Color.TRANSPARENT));
									cdd.setCancelable(false);
									cdd.setCanceledOnTouchOutside(false);
									if (!QuizActivity.this.isFinishing()) {
										cdd.show();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								progressBar.setVisibility(View.INVISIBLE);
								InfoDialog cdd = new InfoDialog(
										QuizActivity.this, "Error",
										"Please try after sometimes..!!",
										"Okay", 1, 1);
								cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
								cdd.getWindow().setBackgroundDrawable(
										new ColorDrawable(
												android.graphics.Color.TRANSPARENT));
								cdd.setCancelable(false);
								cdd.setCanceledOnTouchOutside(false);
								if (!QuizActivity.this.isFinishing()) {
									cdd.show();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and HTTP failures show the generic error dialog, with the
							// score left unsent.
							progressBar.setVisibility(View.INVISIBLE);
							InfoDialog cdd = new InfoDialog(QuizActivity.this,
									"Error",
									"Please try after sometimes..!!", "Okay", 1,
									1);
							cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
							cdd.getWindow().setBackgroundDrawable(
									new ColorDrawable(
											android.graphics.Color.TRANSPARENT));
							cdd.setCancelable(false);
							cdd.setCanceledOnTouchOutside(false);
							if (!QuizActivity.this.isFinishing()) {
								cdd.show();
							}
						}
					}) {

				@Override
				public byte[] getBody() {
					try {
						return requestBody == null ? null : requestBody
								.getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
						return null;
					}
				}
			};
			requestQueue.add(stringRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a BANNER-sized AdView for the server's unit id, adds it to adContainer, starts
	 * loading it and shows overlayAdImage. It must run before setupInterstitial, which reuses
	 * bannerAdView.
	 */
	public void loadBannerAd() {
		bannerAdView = new AdView(this);
		bannerAdView.setAdSize(AdSize.BANNER);
		bannerAdView.setAdUnitId(bannerAd);
		adContainer.addView(bannerAdView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("").build();
		bannerAdView.loadAd(adRequest);
		overlayAdImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles the return from the activity started by submitScore with request code 200: only
	 * RESULT_OK with non-null data and a non-null Data extra shows pointsMessage in a dialog;
	 * other codes and results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					String myresult = bundle.getString("Data");
					if (myresult != null) {
						InfoDialog cdd = new InfoDialog(QuizActivity.this,
								"Daily Tasks", pointsMessage, "Okay", 1, 1);
						cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
						cdd.getWindow().setBackgroundDrawable(
								new ColorDrawable(
										android.graphics.Color.TRANSPARENT));
						cdd.setCancelable(false);
						cdd.setCanceledOnTouchOutside(false);
						if (!QuizActivity.this.isFinishing()) {
							cdd.show();
						}
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quiz);
		paused = false;
		// adPrefs must exist before the ad timestamps are read below and before any ad callback
		// writes to it.
		adPrefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuizActivity.this.onBackPressed();
			}
		});
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		progressBar.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);
		// Intent extras are used only when the companion package is installed and RegisterId is
		// present; in every other case the ids fall back to zero and empty strings, which still go
		// into the requests.
		if (isPackageInstalled("com.dailytaskapp")) {
			Intent intent = getIntent();
			if (intent.hasExtra("RegisterId")) {
				registerId = intent.getIntExtra("RegisterId", 0);
				deviceId = intent.getIntExtra("DeviceId", 0);
				uniqueId = intent.getStringExtra("UniqueId");
				offerId = intent.getIntExtra("OfferId", 0);
				groupId = intent.getIntExtra("GroupId", 0);
				countryCode = intent.getStringExtra("CountryCode");
			} else {
				registerId = 0;
				deviceId = 0;
				offerId = 0;
				uniqueId = "";
				groupId = 0;
				countryCode = "";
			}
		} else {
			registerId = 0;
			deviceId = 0;
			offerId = 0;
			uniqueId = "";
			groupId = 0;
			countryCode = "";
		}

		// Queued before the views below are looked up; that works because Volley delivers the
		// reply on the main thread, which cannot happen until onCreate returns.
		loadQuizData();

		adContainer = (LinearLayout) this.findViewById(R.id.adView);
		overlayAdImage = (ImageView) this.findViewById(R.id.img_overlayadview);

		String prefLastBanner = adPrefs.getString("quiz_last_banner_timing",
				"0");
		// Long.valueOf parses the stored string; a missing entry yields 0, so the difference is
		// the full current time.
		long lastBannerTime = Long.valueOf(prefLastBanner);
		msSinceBanner = System.currentTimeMillis() - lastBannerTime;

		String prefLastInterstitial = adPrefs.getString(
				"quiz_last_interstial_timing", "0");
		long lastInterstitialTime = Long.valueOf(prefLastInterstitial);
		msSinceInterstitial = System.currentTimeMillis() - lastInterstitialTime;

		toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
		questionText = (MyTextView_lato_bold) findViewById(R.id.textViewtest1);
		option1Text = (MyTextView_lato_medium) findViewById(R.id.txt_option1);
		option2Text = (MyTextView_lato_medium) findViewById(R.id.txt_option2);
		option3Text = (MyTextView_lato_medium) findViewById(R.id.txt_option3);
		option4Text = (MyTextView_lato_medium) findViewById(R.id.txt_option4);
		timerText = (TextView) findViewById(R.id.txt_time);
		labelAText = (MyTextView_lato_medium) findViewById(R.id.txt_A);
		labelBText = (MyTextView_lato_medium) findViewById(R.id.txt_B);
		labelCText = (MyTextView_lato_medium) findViewById(R.id.txt_C);
		labelDText = (MyTextView_lato_medium) findViewById(R.id.txt_D);
		optionALayout = (LinearLayout) findViewById(R.id.a_layout);
		optionBLayout = (LinearLayout) findViewById(R.id.b_layout);
		optionCLayout = (LinearLayout) findViewById(R.id.c_layout);
		optionDLayout = (LinearLayout) findViewById(R.id.d_layout);
		quizImage = (ImageView) findViewById(R.id.img_quiz);
		nextButton = (ImageView) findViewById(R.id.imgnextque);
		// The countdown text uses a font loaded from the app's assets.
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"digital-7.ttf");
		timerText.setTypeface(typeface);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuizActivity.this.onNextPressed();
			}
		});

		// The option texts, not their layouts, receive the taps; each one calls the chooser for
		// its letter.
		option1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QuizActivity.this.chooseOptionOne();
			}
		});

		option2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QuizActivity.this.chooseOptionTwo();
			}
		});

		option3Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QuizActivity.this.chooseOptionThree();
			}
		});

		option4Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QuizActivity.this.chooseOptionFour();
			}
		});

		// An empty click listener makes the overlay clickable, so taps on it are consumed instead
		// of reaching the views beneath.
		overlayAdImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		paused = true;
		// Stops the countdown so its callbacks no longer update views of a destroyed activity;
		// questionTimer is null if the quiz reply never arrived.
		if (questionTimer != null)
			questionTimer.cancel();
	}
}
