package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ixnevel.chateaudeversaille.activity.fragments.AudioFragment
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia

/**
 * The gallery's pages: one AudioFragment per image media, which knows its position and the page
 * count for its "i/n" label.
 */
class MediaPagerAdapter(fragmentManager: FragmentManager, medias: List<APIMedia>?) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments: List<Fragment> = medias.orEmpty().mapIndexed { position, media ->
        AudioFragment.newInstance(media, position, medias!!.size)
    }

    fun getFragment(position: Int): Fragment = fragments[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
