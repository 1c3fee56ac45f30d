/*
 * Maps a user's score to a level, then shows that level's label and badge picture. Thresholds and
 * labels come from app resources, read when the class is first loaded, so
 * Application.getInstance() must already return a live instance by then. Both overloads count how
 * many thresholds the score reaches and clamp that count to the last label and the last of the
 * five pictures.
 */
package com.jalleza.tee.android.base;

import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;

public class RuleUtil {
	private static final int[] SCORE_LEVEL = Application.getInstance().getResources()
			.getIntArray(R.array.score_level);
	private static final int[] LEVEL_PIC = new int[] { R.drawable.user_level_1, R.drawable.user_level_2,
		R.drawable.user_level_3, R.drawable.user_level_4, R.drawable.user_level_5};
	private static final String[] SCORE_LEVEL_STR = Application.getInstance().getResources()
			.getStringArray(R.array.score_level_str);

	public static void setLevel(TextView tv, int score) {
		int level = 0;
		// Counts thresholds in order until the first one above the score. With thresholds 100 and
		// 500, a score of 150 gives level 1 and a score of 50 gives level 0.
		for (int i : SCORE_LEVEL) {
			if (score < i) {
				break;
			}
			level++;
		}
		// Clamping keeps the index in range when the score reaches more thresholds than there are
		// labels; a score at or above every threshold gets the last entry.
		tv.setText(SCORE_LEVEL_STR[level>SCORE_LEVEL_STR.length-1 ? SCORE_LEVEL_STR.length-1 : level]);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, LEVEL_PIC[level>LEVEL_PIC.length-1? LEVEL_PIC.length-1 : level], 0);
	}
	public static void setLevel(TextView tv,ImageView img, int score) {
        int level = 0;
        for (int i : SCORE_LEVEL) {
            if (score < i) {
                break;
            }
            level++;
        }
        tv.setText(SCORE_LEVEL_STR[level>SCORE_LEVEL_STR.length-1 ? SCORE_LEVEL_STR.length-1 : level]);
        // Same level rule as above, but the badge goes into an ImageView rather than to the right
        // of the text.
        img.setImageResource(LEVEL_PIC[level>LEVEL_PIC.length-1? LEVEL_PIC.length-1 : level]);
    }
}
