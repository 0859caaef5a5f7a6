/*
 * Gathers screen navigation into static functions on a companion object. Each function builds an
 * explicit Intent for one activity, attaches model objects or strings as extras under fixed keys,
 * and starts it from the caller's Activity. Deeplinks in the cdv scheme are handled twice:
 * handleDeeplink accepts a known URI and forwards it to WelcomeActivity, and dispatchDeeplink maps
 * the same URIs to their target screens, looking up tour and news ids in RealmRepository. Several
 * screens choose a phone or tablet activity from the R.bool.is_phone resource, and some launches
 * record Batch user attributes or events first.
 */
package app.storage

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import app.customtabs.CustomTabsFallback
import app.customtabs.CustomTabsHelper
import app.data.RealmRepository
import app.log.Logger
import com.batch.android.Batch
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.ImageActivity
import com.ixnevel.chateaudeversaille.activity.activities.NotificationActivity
import com.ixnevel.chateaudeversaille.activity.activities.OnboardingActivity
import com.ixnevel.chateaudeversaille.activity.activities.YoutubeActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.AccessDetailActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.AccessibilityActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.AdviceDetailActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.AudioActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.DiscoverActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.EventDetailActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.FilterActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.GroupDetailActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.InformationActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.LegalInformationActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.OurAppsActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.POIActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.POIMapActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.PodcastActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.PrivacyPolicyActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.RouteMapActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchAllResultsActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchDrawerActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.SplashActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationDetailActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationNumberActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.TourGuideActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.TranscriptActivity
import com.ixnevel.chateaudeversaille.activity.activities.phone.WelcomeActivity
import com.ixnevel.chateaudeversaille.activity.activities.tablet.InformationActivity as TabletInformationActivity
import com.ixnevel.chateaudeversaille.activity.activities.tablet.PathActivity as TabletPathActivity
import com.ixnevel.chateaudeversaille.activity.activities.tablet.PlayerActivity as TabletPlayerActivity
import com.ixnevel.chateaudeversaille.activity.activities.tablet.SearchDrawerActivity as TabletSearchDrawerActivity
import com.ixnevel.chateaudeversaille.activity.activities.tablet.StationDetailActivity as TabletStationDetailActivity
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry
import com.ixnevel.chateaudeversaille.activity.model.event.APINews
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

class Navigator {
	companion object {
		fun buildTourUri(id: Int): Uri {
			return Uri.parse("cdv://visit/tour/$id")
		}

		/**
		 * Matches on the whole URI string, so an exact-match link with a trailing slash or query
		 * string falls through to the prefix checks or is rejected. Returns false only for a null
		 * or unrecognized URI. A recognized tour or news link returns true even when its id is bad
		 * or unknown, because that case is only logged.
		 */
		fun dispatchDeeplink(activity: Activity, data: Uri?): Boolean {
			if (data == null) {
				return false
			}

			val path = data.toString()
			// All four informations URIs open the same screen with no schedule id, and the URI
			// passed as EXTRA_SCREEN is the only thing in the Intent that distinguishes them.
			when (path) {
				"cdv://informations/opening" -> openInformation(activity, "", data)
				"cdv://informations/accesses" -> openInformation(activity, "", data)
				"cdv://informations/access" -> openInformation(activity, "", data)
				"cdv://informations/advices" -> openInformation(activity, "", data)
				"cdv://visit" -> openPaths(activity)
				"cdv://map" -> openSearchDrawer(activity)
				"cdv://podcasts" -> openPodcasts(activity)
				"cdv://welcome" -> openWelcome(activity)
				"cdv://discover" -> openDiscover(activity)
				else -> {
					when {
						path.startsWith("cdv://visit/tour") -> {
							openTourDeeplink(activity, data)
							return true
						}
						path.startsWith("cdv://welcome/news") -> {
							openNewsDeeplink(activity, data)
							return true
						}
					}
					Logger.warn("Deeplink not handled: $data")
					return false
				}
			}

			return true
		}

		/**
		 * Combined with NEW_TASK, CLEAR_TOP clears any activities above an existing
		 * WelcomeActivity in its task so that it ends up on top, and the deeplink travels as the
		 * Intent data.
		 */
		fun openWelcomeFromUri(activity: Activity, data: Uri) {
			val intent = Intent(activity, WelcomeActivity::class.java)
			intent.data = data
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
			activity.startActivity(intent)
		}

		// Recognized deeplinks are forwarded to the welcome screen, which dispatches them
		fun handleDeeplink(activity: Activity, data: Uri): Boolean {
			// Accepts exactly the URIs that dispatchDeeplink handles, so a link added to one list
			// must also be added to the other. Otherwise it is either forwarded and then dropped,
			// or never forwarded at all.
			when (val path = data.toString()) {
				"cdv://informations/opening",
				"cdv://informations/accesses",
				"cdv://informations/access",
				"cdv://informations/advices",
				"cdv://visit",
				"cdv://map",
				"cdv://welcome",
				"cdv://discover",
				"cdv://podcasts" -> {
					openWelcomeFromUri(activity, data)
					return true
				}
				else -> {
					when {
						path.startsWith("cdv://visit/tour") -> {
							openWelcomeFromUri(activity, data)
							return true
						}
						path.startsWith("cdv://welcome/news") -> {
							openWelcomeFromUri(activity, data)
							return true
						}
					}
					Logger.warn("Deeplink not handled: $data")
					return false
				}
			}
		}

		private fun openTourDeeplink(activity: Activity, data: Uri) {
			val idPathStr = data.pathSegments.last()
			try {
				val id = idPathStr.toInt()
				val repo = RealmRepository.instance
				val route = repo.findRouteById(id)
				if (route != null) {
					openPathDetail(activity, route)
				} else {
					Logger.warn("Deeplink unknow route: $data")
				}
			} catch (e: Exception) {
				Logger.warn("Deeplink invalid: $data")
			}
		}

		private fun openNewsDeeplink(activity: Activity, data: Uri) {
			val idPathStr = data.pathSegments.last()
			try {
				val id = idPathStr.toInt()
				val repo = RealmRepository.instance
				val route = repo.findNewsById(id)
				if (route != null) {
					openEventDetail(activity, route)
				} else {
					Logger.warn("Deeplink unknow route: $data")
				}
			} catch (e: Exception) {
				Logger.warn("Deeplink invalid: $data")
			}
		}

		fun openAccessDetail(activity: Activity, access: APIAccess) {
			val intent = Intent(activity, AccessDetailActivity::class.java)
			intent.putExtra("extra_parcelable", access)
			activity.startActivity(intent)
		}

		fun openAccessibility(activity: Activity) {
			val intent = Intent(activity, AccessibilityActivity::class.java)
			activity.startActivity(intent)
		}

		fun openAdviceDetail(activity: Activity, whichSection: String, entry: APIFaqEntry) {
			val intent = Intent(activity, AdviceDetailActivity::class.java)
			intent.putExtra("extra_parcelable", entry)
			intent.putExtra("extra_string", whichSection)
			activity.startActivity(intent)
		}

		/**
		 * Does nothing when activity or place is null. The starting position is the index of media
		 * within the place's image bonus, compared by equality. It stays 0 when there is no bonus,
		 * the list is empty or the media is not found; for medias [a, b, c] and media c it is 2.
		 */
		fun openAudioPlayer(activity: Activity?, place: APIPlace?, media: APIMedia, pathId: Int?) {
			if (activity != null && place != null) {
				val activityHelper = RealmRepository.instance
				val repo = activityHelper
				val bonus = repo.findBonusByType(place, "image")
				var startingPosition = 0
				if (bonus != null) {
					val count = bonus.medias.count()
					if (count > 0) {
						for (index in 0 until count) {
							if (bonus.medias[index] == media) {
								startingPosition = index
								break
							}
						}
					}
				}
				val intent = Intent(activity, AudioActivity::class.java)
				intent.putExtra("extra_starting_item_position", startingPosition)
				intent.putExtra("extra_poi", place)
				intent.putExtra("extra_path_id", pathId)
				intent.putExtra("extra_parcelable", bonus)
				activity.startActivity(intent)
			}
		}

		fun openDiscover(activity: Activity) {
			val intent = Intent(activity, DiscoverActivity::class.java)
			activity.startActivity(intent)
		}

		fun openEventDetail(activity: Activity, news: APINews) {
			val userDataEditor = Batch.User.editor()
			// news.name must be non-null, because the !! throws before anything is tracked or
			// started. The name is stored as a user attribute and sent as an event before the
			// detail screen opens.
			userDataEditor.setAttribute("last_clicked_event", news.name!!).save()
			Batch.User.trackEvent("checked_event", news.name)
			val intent = Intent(activity, EventDetailActivity::class.java)
			intent.putExtra("extra_parcelable", news)
			activity.startActivity(intent)
		}

		fun openFilter(activity: Activity, index: ArrayList<Int>?) {
			val intent = Intent(activity, FilterActivity::class.java)
			if (index != null) {
				intent.putIntegerArrayListExtra("categories_id", index)
			}
			// Request code 1 identifies the filter result in the caller's onActivityResult. When
			// the category list is null, the extra is left out rather than sent empty.
			activity.startActivityForResult(intent, 1)
		}

		fun openGroupDetail(activity: Activity, group: APIGroup, item: SearchZoneItem?) {
			val intent = Intent(activity, GroupDetailActivity::class.java)
			intent.putExtra("extra_parcelable", group)
			intent.putExtra("extra_zone", item)
			activity.startActivity(intent)
		}

		/**
		 * The phone or tablet activity is chosen by R.bool.is_phone. An empty scheduleId, as
		 * dispatchDeeplink passes, adds no extra, and a null URI adds no EXTRA_SCREEN.
		 */
		fun openInformation(activity: Activity, scheduleId: String, URI: Uri?) {
			val intent = if (activity.resources.getBoolean(R.bool.is_phone))
				Intent(activity, InformationActivity::class.java)
			else
				Intent(activity, TabletInformationActivity::class.java)
			if (!scheduleId.isNullOrEmpty()) intent.putExtra("extra_parcelable", scheduleId)
			if (URI != null) {
				intent.putExtra("EXTRA_SCREEN", URI)
			}
			activity.startActivity(intent)
		}

		fun openLegalInformation(activity: Activity) {
			val intent = Intent(activity, LegalInformationActivity::class.java)
			activity.startActivity(intent)
		}

		fun openNotifications(activity: Activity) {
			val intent = Intent(activity, NotificationActivity::class.java)
			activity.startActivity(intent)
		}

		fun openOnboarding(activity: Activity, fromSetting: Boolean) {
			val intent = Intent(activity, OnboardingActivity::class.java)
			intent.putExtra("extra_from_setting", fromSetting)
			ContextCompat.startActivity(activity, intent, null)
		}

		fun openOurApps(activity: Activity) {
			val intent = Intent(activity, OurAppsActivity::class.java)
			activity.startActivity(intent)
		}

		fun openAppStore(activity: Activity, packageName: String) {
			// Tries the market scheme first, and when no app handles it the catch retries with the
			// web store page. An ActivityNotFoundException from that second start propagates to
			// the caller.
			try {
				activity.startActivity(Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=$packageName")))
			} catch (e: ActivityNotFoundException) {
				activity.startActivity(Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
			}
		}

		fun openPaths(activity: Activity) {
			if (activity.resources.getBoolean(R.bool.is_phone)) {
				val intent = Intent(activity, PathActivity::class.java)
				activity.startActivity(intent)
			} else {
				val intent = Intent(activity, TabletPathActivity::class.java)
				activity.startActivity(intent)
			}
		}

		/**
		 * The start is skipped when activity is null.
		 */
		fun openPathDetail(activity: Activity?, apiRoute: APIRoute) {
			val intent = Intent(activity, PathDetailActivity::class.java)
			intent.putExtra(APIRoute.TAG, apiRoute)
			activity?.startActivity(intent)
		}

		fun openPlaceImage(activity: Activity?, place: APIPlace?) {
			if (place != null && activity != null) {
				openImage(activity, place.imageURLString)
			}
		}

		fun openImage(activity: Activity, url: String?) {
			val intent = Intent(activity, ImageActivity::class.java)
			intent.putExtra("extra_url", url)
			activity.startActivity(intent)
		}

		fun openMediaVideo(activity: Activity?, media: APIMedia) {
			// A null or empty videoId returns without starting anything, since TextUtils.isEmpty
			// treats both alike.
			if (TextUtils.isEmpty(media.videoId)) {
				return
			}
			val youtubeIntent = Intent(activity, YoutubeActivity::class.java)
			youtubeIntent.putExtra("extra_parcelable", media)
			activity?.startActivity(youtubeIntent)
		}

		fun openPlaceTranscript(activity: Activity, place: APIPlace?) {
			if (place == null) {
				return
			}
			val transcriptIntent = Intent(activity, TranscriptActivity::class.java)
			transcriptIntent.putExtra("extra_parcelable", place)
			activity.startActivity(transcriptIntent)
		}

		fun openPodcasts(activity: Activity) {
			val intent = Intent(activity, PodcastActivity::class.java)
			activity.startActivity(intent)
		}

		fun openPoiMap(activity: Activity, place: APIPlace) {
			val intent = Intent(activity, POIMapActivity::class.java)
			intent.putExtra(APIPlace.TAG, place)
			activity.startActivity(intent)
		}

		fun openPrivacyPolicy(activity: Activity) {
			val intent = Intent(activity, PrivacyPolicyActivity::class.java)
			activity.startActivity(intent)
		}

		fun openRouteMap(activity: Activity, route: APIRoute?, place: APIPlace?) {
			val intent = Intent(activity, RouteMapActivity::class.java)
			intent.putExtra(APIRoute.TAG, route)
			intent.putExtra(APIPlace.TAG, place)
			activity.startActivity(intent)
		}

		fun openSearch(activity: Activity, item: SearchZoneItem?) {
			val intent = Intent(activity, SearchActivity::class.java)
			intent.putExtra("extra_zone", item)
			// Request code 123 is shared with the nearby branch of openSearchAllResults, so a
			// result handler cannot tell the two apart by code alone.
			activity.startActivityForResult(intent, 123)
		}

		fun openSearchAllResults(activity: Activity, title: String, query: String, zoneUpdated: SearchZoneItem?) {
			val intent = Intent(activity, SearchAllResultsActivity::class.java)
			intent.putExtra("extra_string", title)
			intent.putExtra("extra_query", query)
			intent.putExtra("extra_zone", zoneUpdated)
			// Only the nearby section's full listing is started for a result (code 123, the same code
			// openSearch uses); every other title is a plain start.
			if (title == activity.getString(R.string.search_results_nearby))
				activity.startActivityForResult(intent, 123)
			else
				activity.startActivity(intent)
		}

		fun openSearchDrawer(activity: Activity) {
			// The Batch visited_page event is sent before either drawer activity starts, on phone
			// and tablet alike.
			Batch.User.trackEvent("visited_page", "maps");
			if (activity.resources.getBoolean(R.bool.is_phone)) {
				val intent = Intent(activity, SearchDrawerActivity::class.java)
				activity.startActivity(intent)
			} else {
				val intent = Intent(activity, TabletSearchDrawerActivity::class.java)
				activity.startActivity(intent)
			}
		}

		fun openStationDetail(activity: Activity, route: APIRoute?, place: APIPlace) {
			// A place numbered 0 opens the generic POI screen on every device. Any other number
			// opens the station detail, picking the phone or tablet version by R.bool.is_phone.
			// The route extra is added only when a route is given.
			val intent = if (place.number == 0) {
				Intent(activity, POIActivity::class.java)
			} else {
				if (activity.resources.getBoolean(R.bool.is_phone))
					Intent(activity, StationDetailActivity::class.java)
				else
					Intent(activity, TabletStationDetailActivity::class.java)
			}
			if (route != null) intent.putExtra(APIRoute.TAG, route)
			intent.putExtra(APIPlace.TAG, place)

			activity.startActivity(intent)
		}

		/**
		 * The caller chooses the request code, unlike openFilter and openSearch, which fix theirs
		 * at 1 and 123.
		 */
		fun openStationNumber(activity: Activity, requestCode: Int) {
			val intent = Intent(activity, StationNumberActivity::class.java)
			activity.startActivityForResult(intent, requestCode)
		}

		fun openTourGuide(activity: Activity) {
			Batch.User.trackEvent("visited_page", "guided_tours");
			val intent = Intent(activity, TourGuideActivity::class.java)
			activity.startActivity(intent)
		}

		fun openTranscript(activity: Activity?, media: APIMedia) {
			val transcriptIntent = Intent(activity, TranscriptActivity::class.java)
			transcriptIntent.putExtra("extra_parcelable", media)
			activity?.startActivity(transcriptIntent)
		}

		fun openWebUrl(activity: Activity?, url: String?) {
			if (!TextUtils.isEmpty(url) && activity != null) {
				val builder = CustomTabsIntent.Builder()
				builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
				builder.setShowTitle(true)
				builder.setStartAnimations(activity, R.anim.slide_in_up, R.anim.slide_out_down)
				builder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
				val customTabsIntent = builder.build()
				val absoluteUrl = if (url!!.startsWith("http")) url else "http://$url"
				CustomTabsHelper.openCustomTab(
						activity,
						customTabsIntent,
						Uri.parse(absoluteUrl),
						CustomTabsFallback()
				)
			}
		}

		fun openWelcome(activity: Activity) {
			val intent = Intent(activity, WelcomeActivity::class.java)
			// With NEW_TASK, CLEAR_TASK empties the whole task first, so WelcomeActivity becomes
			// the root of a fresh task.
			intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
					or Intent.FLAG_ACTIVITY_CLEAR_TASK)
			activity.startActivity(intent)
		}

		/**
		 * The screen after onboarding: the home screen, and onboarding closes.
		 */
		fun openNextScreen(activity: Activity) {
			openWelcome(activity)
			activity.finish()
		}

		fun openWelcomeWithTransition(activity: Activity, background: View?, logo: View?) {
			val intent = Intent(activity, WelcomeActivity::class.java)
			// These pair the splash views with the shared-element names that SplashActivity
			// declares. Either view may be null; a null view is left out of the transition.
			val backgroundPair = background?.let { Pair.create(it, SplashActivity.tagBackground) }
			val logoPair = logo?.let { Pair.create(it, SplashActivity.tagLogo) }
			// The spread passes only the non-null pairs, so when both views are null the scene
			// transition is built with no shared elements.
			val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *listOfNotNull(backgroundPair, logoPair).toTypedArray())
			ContextCompat.startActivity(activity, intent, options.toBundle())
		}

		fun openYoutubeVideo(activity: Activity, youtubeId: String) {
			if (TextUtils.isEmpty(youtubeId)) {
				return
			}
			val youtubeIntent = Intent(activity, YoutubeActivity::class.java)
			youtubeIntent.putExtra("extra_string", youtubeId)
			activity.startActivity(youtubeIntent)
		}

		/**
		 * Builds the player intent but does not start it; startPlayer is the wrapper that starts
		 * it. Both extras are put even when null, and the activity is chosen by R.bool.is_phone on
		 * the given context.
		 */
		fun createPlayerIntent(context: Context, path: APIRoute?, poi: APIPlace?): Intent {
			val intent = if (context.resources.getBoolean(R.bool.is_phone)) {
				Intent(context, PlayerActivity::class.java)
			} else {
				Intent(context, TabletPlayerActivity::class.java)
			}
			intent.putExtra(APIPlace.TAG, poi)
			intent.putExtra(APIRoute.TAG, path)
			return intent
		}

		fun startPlayer(context: Context, route: APIRoute?, place: APIPlace?) {
			context.startActivity(createPlayerIntent(context, route, place))
		}

		/**
		 * Builds, without starting, a WelcomeActivity intent that carries a route and a place plus
		 * extra_from_welcome set to true. Unlike the player intent, both model arguments here are
		 * non-null.
		 */
		fun createWelcomeIntent(context: Context, path: APIRoute, poi: APIPlace): Intent {
			val intent = Intent(context, WelcomeActivity::class.java)
			intent.putExtra(APIPlace.TAG, poi)
			intent.putExtra(APIRoute.TAG, path)
			intent.putExtra("extra_from_welcome", true)
			return intent
		}
	}
}
