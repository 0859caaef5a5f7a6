/*
 * Builds a two-pane FAQ screen using the same tablet layout as the access screen. A list fragment
 * fills first_container and a detail fragment fills second_container through the child fragment
 * manager. Only when isTablet() is true does it preselect an entry. It reorders a copy of the
 * repository's FAQ categories, takes the first entry of the category now at the front, checks it
 * in the list, and shows it with the category title in the detail pane.
 */
package com.ixnevel.chateaudeversaille.activity.fragments.tablet;

import android.os.Bundle;
import android.view.View;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.fragments.AdviceDetailFragment;
import com.ixnevel.chateaudeversaille.activity.fragments.BaseFragment;
import com.ixnevel.chateaudeversaille.activity.fragments.phone.InformationAdviceFragmentPhone;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqCategory;

import app.data.RealmRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InformationAdviceFragmentTablet extends BaseFragment {

    /**
     * Both child fragments are replaced on every onViewCreated, and the getters return null before
     * the first view is created.
     */
    private InformationAdviceFragmentPhone mInformationAdviceFragment;
    private AdviceDetailFragment mAdviceDetailFragment;

    public InformationAdviceFragmentTablet() { }

    public static InformationAdviceFragmentTablet newInstance() {
        InformationAdviceFragmentTablet fragment = new InformationAdviceFragmentTablet();
        return fragment;
    }

    public AdviceDetailFragment getAdviceDetailFragment() {
        return mAdviceDetailFragment;
    }

    public InformationAdviceFragmentPhone getInformationAdviceFragment() {
        return mInformationAdviceFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_tablet;
    }

    // View life cycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // List
        mInformationAdviceFragment = InformationAdviceFragmentPhone.newInstance();
        // The commit is scheduled rather than run at once, so the list's view may not exist when
        // setChecked runs below. setChecked stores the entry so it can be applied later.
        getChildFragmentManager().beginTransaction().replace(R.id.first_container, mInformationAdviceFragment).commit();

        // Detail
        mAdviceDetailFragment = AdviceDetailFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.second_container, mAdviceDetailFragment).commit();

        // First detail item
        if (isTablet()) {
            List<APIFaqCategory> faqRealmResults = RealmRepository.INSTANCE.getFaqCategories();
            // The swap below is applied to this copy, so the list the repository returned keeps
            // its order.
            List<APIFaqCategory> faqCategories = new ArrayList<>(faqRealmResults);
            // With two or more categories the first two change places, so the second category from
            // the repository is the one preselected. For example, [X, Y, Z] becomes [Y, X, Z] and
            // Y is used. With exactly one category, no swap is made and that category is used.
            if (!faqCategories.isEmpty() && faqCategories.size() >= 2) {
                Collections.swap(faqCategories, 0, 1);
            }

            // With no categories at all, nothing is preselected and both panes keep their initial
            // state.
            if (faqCategories.size() > 0) {
                APIFaqCategory category = faqCategories.get(0);
                // When the chosen category has at least one entry, its first entry is checked in
                // the list and shown in the detail pane under the category title.
                if (!category.getEntries().isEmpty()) {
                    mInformationAdviceFragment.setChecked(category.getEntries().get(0));
                    mAdviceDetailFragment.setWhichSection(category.getTitle());
                    mAdviceDetailFragment.setAdvice(category.getEntries().get(0));
                }
            }
        }

    }
}
