/*
 * Builds the home screen list from a fixed set of leading rows followed by one row per news item.
 * With an active alert the rows are alert, suggestion, do-not-miss, a title separator and then the
 * news; without one the alert row is dropped and every later row moves up by one. getItemCount,
 * getItemViewType, onBindViewHolder and the news click handlers all take their offsets from
 * whether alertMessage is set. For that reason loadAlertMessage must run before the list is
 * counted or bound, as the constructor and updateData do. User actions leave the adapter only
 * through the public relays.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import common.AlertViewHolder;
import common.SeparatorViewHolder;
import app.data.RealmRepository;
import io.reactivex.disposables.CompositeDisposable;
import com.jakewharton.rxrelay2.PublishRelay;
import app.imageloader.DateFormatUtils;
import app.imageloader.ViewInflater;
import welcome.DoNotMissViewHolder;
import welcome.EventViewHolder;
import welcome.SuggestionViewHolder;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.model.event.APINews;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;

import java.util.ArrayList;

public class WelcomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Relays
    public PublishRelay<APIAlertMessage> alertSubject = PublishRelay.create();
    /**
     * The three button relays carry only the value true; which relay fires tells which button was
     * pressed.
     */
    public PublishRelay<Boolean> firstButtonSubject = PublishRelay.create();
    public PublishRelay<Boolean> secondButtonSubject = PublishRelay.create();
    /**
     * Carries each query emitted by the search view of the suggestion row.
     */
    public PublishRelay<String> searchSubject = PublishRelay.create();
    public PublishRelay<APINews> newsSubject = PublishRelay.create();
    public PublishRelay<Boolean> thirdButtonSubject = PublishRelay.create();
    public PublishRelay<APIPlace> placeSubject = PublishRelay.create();
    public PublishRelay<APIPlace> favoritePlaceSubject = PublishRelay.create();

    // Data
    private ArrayList<InfoSchedule> schedules;
    /**
     * News rows follow the separator in this order; when the list is null or empty, no separator
     * or news rows are counted.
     */
    private ArrayList<APINews> news;
    private APIAlertMessage alertMessage;

    // Disposables
    private CompositeDisposable doNotMissDisposables, searchDisposables;

    public WelcomeAdapter(ArrayList<InfoSchedule> schedules, ArrayList<APINews> news) {
        this.schedules = schedules;
        loadAlertMessage();
        this.news = news;
        // Created here and only cleared afterwards; each bind of the do-not-miss or suggestion row
        // drops the earlier subscriptions before it adds new ones.
        doNotMissDisposables = new CompositeDisposable();
        searchDisposables = new CompositeDisposable();
    }

    /**
     * Copies the stored home alert into a new APIAlertMessage while it is active; otherwise there
     * is no alert row. Every row offset below relies on alertMessage being null exactly when
     * getItemCount counts no alert row.
     */
    private void loadAlertMessage() {
        APIAlertMessage alert = RealmRepository.instance.getHomeAlert();
        alertMessage = null;
        if (alert != null && DateFormatUtils.isAlertActive(alert)) {
            alertMessage = new APIAlertMessage(alert.getId(),
                    alert.getTitle(),
                    alert.getText(),
                    alert.getBeginDate(),
                    alert.getEndDate(),
                    alert.getLinkURLString(),
                    alert.getRawTarget());
        }
    }

    private void onAlertClick(View view) {
        alertSubject.accept(alertMessage);
    }

    private void onAlertButtonClick(View view) {
        alertSubject.accept(alertMessage);
    }

    private void onFirstButtonClick(View view) {
        firstButtonSubject.accept(true);
    }

    private void onSecondButtonClick(View view) {
        secondButtonSubject.accept(true);
    }

    private void onThirdButtonClick(View view) {
        thirdButtonSubject.accept(true);
    }

    /**
     * Declares throws Exception so it fits RxJava 2's Consumer when passed as a method reference
     * to subscribe.
     */
    private void onSearch(String query) throws Exception {
        searchSubject.accept(query);
    }

    private void onPlaceSelected(APIPlace place) throws Exception {
        placeSubject.accept(place);
    }

    private void onFavoritePlaceSelected(APIPlace place) throws Exception {
        favoritePlaceSubject.accept(place);
    }

    /**
     * With an alert, news start at row 4, so row 4 shows news index 0 and row 6 shows index 2.
     */
    private void onNewsClick(int position, View view) {
        newsSubject.accept(news.get(position - 4));
    }

    /**
     * Without an alert, news start at row 3.
     */
    private void onNewsClickAlt(int position, View view) {
        newsSubject.accept(news.get(position - 3));
    }

    @Override
    public int getItemCount() {
        // Example: an active alert and 5 news give 4 + 5 = 9 rows; no alert and no news give 2
        // rows, the suggestion and do-not-miss rows only.
        if (alertMessage != null &&
                DateFormatUtils.isAlertActive(alertMessage)) {
            return (news == null || news.size() == 0) ? 3 : 4 + news.size();
        } else {
            return (news == null || news.size() == 0) ? 2 : 3 + news.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type ids are 0 alert, 1 do-not-miss, 2 suggestion, 3 separator, 4 big news and 5 small
        // news. For news, isMain picks the big or small layout; with an alert, row 5 shows news
        // index 1.
        if (alertMessage != null) {
            if (news == null || news.size() == 0) {
                if (position == 0) return 0;
                else if (position == 1) return 2;
                else return 1;
            } else {
                if (position == 0) return 0;
                else if (position == 1) return 2;
                else if (position == 2) return 1;
                else if (position == 3) return 3;
                else return news.get(position - 4).isMain() ? 4 : 5;
            }
        } else {
            if (news == null || news.size() == 0) {
                if (position == 0) return 2;
                else return 1;
            } else {
                if (position == 0) return 2;
                else if (position == 1) return 1;
                else if (position == 2) return 3;
                else return news.get(position - 3).isMain() ? 4 : 5;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                ((DoNotMissViewHolder) holder).reset();
                // Drops the subscriptions made at an earlier bind, so a rebound holder does not
                // forward each place twice and a previously bound holder stops forwarding.
                doNotMissDisposables.clear();
                doNotMissDisposables.add(((DoNotMissViewHolder) holder).placesView.placeSelectedRelay.subscribe(this::onPlaceSelected));
                doNotMissDisposables.add(((DoNotMissViewHolder) holder).placesView.favoriteSelectedRelay.subscribe(this::onFavoritePlaceSelected));
                break;
            case 2:
                ((SuggestionViewHolder) holder).bind(schedules);
                ((SuggestionViewHolder) holder).firstButton.setOnClickListener(this::onFirstButtonClick);
                ((SuggestionViewHolder) holder).secondButton.setOnClickListener(this::onSecondButtonClick);
                ((SuggestionViewHolder) holder).thirdButton.setOnClickListener(this::onThirdButtonClick);
                // Likewise for search, only queries from the most recently bound suggestion row
                // reach searchSubject.
                searchDisposables.clear();
                searchDisposables.add(((SuggestionViewHolder) holder).searchView.queryRelay.subscribe(this::onSearch));
                break;
            case 3:
                ((SeparatorViewHolder) holder).bind(holder.itemView.getResources().getString(R.string.home_event_title));
                break;
            case 4:
            case 5:
                // The offset must match getItemViewType: 4 rows come before the news with an alert
                // and 3 without.
                if (alertMessage != null) {
                    ((EventViewHolder) holder).bind(news.get(position - 4));
                    holder.itemView.setOnClickListener(view -> onNewsClick(position, view));
                } else {
                    ((EventViewHolder) holder).bind(news.get(position - 3));
                    holder.itemView.setOnClickListener(view -> onNewsClickAlt(position, view));
                }
                break;
            case 0:
                // Type 0 is only produced while alertMessage is set; the check keeps the bind from
                // handing null to the holder.
                if (alertMessage != null) {
                    ((AlertViewHolder) holder).bind(alertMessage);
                    ((AlertViewHolder) holder).itemView.setOnClickListener(this::onAlertClick);
                    ((AlertViewHolder) holder).alertButton.setOnClickListener(this::onAlertButtonClick);
                }
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new AlertViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_home_alert));
            case 2:
                return new SuggestionViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_welcome_suggestion));
            case 3:
                return new SeparatorViewHolder(ViewInflater.inflateFromParent(parent, R.layout.layout_title_separator));
            case 4:
                return new EventViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_welcome_event_big));
            case 5:
                return new EventViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_welcome_event_small));
            case 1:
                return new DoNotMissViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_welcome_do_not_miss));
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }

    /**
     * Reloads the alert before swapping in the news, so the counts and offsets used by the full
     * rebind that follows match the current alert state.
     */
    public void updateData(ArrayList<InfoSchedule> schedules, ArrayList<APINews> news) {
        this.schedules = schedules;
        loadAlertMessage();
        this.news = news;
        notifyDataSetChanged();
    }
}
