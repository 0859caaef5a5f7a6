package com.ixnevel.chateaudeversaille.activity.activities.tablet;

/**
 * Visit screen on tablets: the same tabs (routes, favourites) as on phones, in the tablet layout
 * of activity_path.
 */
public class PathActivity extends com.ixnevel.chateaudeversaille.activity.activities.phone.PathActivity {
}
