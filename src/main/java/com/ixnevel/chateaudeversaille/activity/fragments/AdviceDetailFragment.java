/*
 * Shows one FAQ entry (question, answer, optional link row) under a section heading, and reports
 * views of it through StatsReporter. The entry and section come either from the arguments built by
 * newInstance or from the setters. The setters store the value and fill the views only once they
 * exist. onViewCreated reads the arguments only into fields that are still null, then passes both
 * through the setters. The entry is reported when it is set while attached and again in onStop.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;

import app.identity.StatsReporter;
import app.storage.Analytics;
import app.storage.Navigator;

public class AdviceDetailFragment extends BaseFragment {

    /**
     * Stores null under both keys; the keys still exist, so onViewCreated reads nulls and the text
     * stays unset until setAdvice is called with an entry.
     */
    public static AdviceDetailFragment newInstance() {
        return newInstance(null, null);
    }

    public static AdviceDetailFragment newInstance(APIFaqEntry advice, String whichSection) {
        AdviceDetailFragment fragment = new AdviceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_parcelable", advice);
        args.putString("extra_string", whichSection);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView mSection;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mInfo;

    private APIFaqEntry mAPIFaqEntry;
    private String mWhichSection;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_advice_detail;
    }

    @Override
    public void onStop() {
        super.onStop();

        if( mAPIFaqEntry != null ) {
            StatsReporter.getInstance().sendFaq( getActivity(), mAPIFaqEntry );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null checks keep a value set through a setter before the view existed from being
        // overwritten by the arguments; getArguments is assumed non-null, which holds for
        // instances made by newInstance.
        if( getArguments().containsKey( "extra_parcelable" ) && mAPIFaqEntry == null ) {
            mAPIFaqEntry = getArguments().getParcelable( "extra_parcelable" );
        }
        if( getArguments().containsKey( "extra_string" ) && mWhichSection == null ) {
            mWhichSection = getArguments().getString( "extra_string" );
        }

        mSection = view.findViewById(R.id.section);
        mTitle = view.findViewById(R.id.title);
        mDescription = view.findViewById(R.id.description);
        mInfo = view.findViewById(R.id.info);
        // Reads mAPIFaqEntry at click time and repeats the rule setAdvice uses to show the row:
        // both the link title and the URL must be non-empty.
        mInfo.setOnClickListener( v -> {
            if( !TextUtils.isEmpty( mAPIFaqEntry.getLinkTitle() ) && !TextUtils.isEmpty( mAPIFaqEntry.getLinkURLString() ) ) {
                Navigator.Companion.openWebUrl(getActivity(), mAPIFaqEntry.getLinkURLString() );
            }
        });
        // Both setters run here because the views were still null during any earlier setter call,
        // so only now can the text be filled.
        setWhichSection( mWhichSection );
        setAdvice( mAPIFaqEntry );
    }

    /**
     * Reporting and the timestamp happen only while attached to an activity. The views are
     * filled only once onViewCreated has found them, and a null entry leaves the old text in
     * place and hides the link row.
     */
    public void setAdvice(APIFaqEntry advice) {
        if( getActivity() != null ) {
            StatsReporter.getInstance().sendFaq(getActivity(), advice );
            Analytics.saveLong( getActivity(), System.currentTimeMillis(), "faq_started_at" );
        }
        mAPIFaqEntry = advice;
        if( mInfo != null ) {
            if( mAPIFaqEntry != null && !TextUtils.isEmpty( mAPIFaqEntry.getLinkTitle() ) && !TextUtils.isEmpty( mAPIFaqEntry.getLinkURLString() )) {
                mInfo.setVisibility(View.VISIBLE);
                mInfo.setText( mAPIFaqEntry.getLinkTitle() );
            }
            else {
                mInfo.setVisibility(View.GONE);
            }
        }
        if( mAPIFaqEntry != null ) {
            if( mTitle != null ) {
                mTitle.setText( mAPIFaqEntry.getQuestion() );
            }
            if( mDescription != null ) {
                mDescription.setText( mAPIFaqEntry.getAnswer() );
            }
        }
    }

    /**
     * A null or empty section leaves the previous text in place instead of clearing it, but the
     * value is still stored for the next onViewCreated.
     */
    public void setWhichSection(String whichSection) {
        mWhichSection = whichSection;
        if( mSection != null && !TextUtils.isEmpty( mWhichSection ) ) {
            mSection.setText( mWhichSection );
        }
    }
}
