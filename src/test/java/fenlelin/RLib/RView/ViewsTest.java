/*
 * Robolectric tests for three custom widgets, each built on a plain Activity that JUnit creates
 * fresh for every test method. The first test covers RTextView choosing its typeface from an XML
 * attribute, either by file name or by index, and keeping it in the static stMap, which is shared
 * by every RTextView and is cleared between the two cases. The other tests cover DelayProgressBar
 * moving toward a target in visible steps as main-looper time advances, and RListView keeping a
 * single footer in its single-footer mode.
 */
package fenlelin.RLib.RView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import fenlelin.RLib.R;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * The field is initialised again for each test method, so no test sees another test's views.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void textViewTakesItsFontFromTheXmlAttributesAndShowsHtml() {
        AttributeSet byName = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface_name, "APJapanesefontF.ttf").build();
        RTextView named = new RTextView(activity, byName);
        assertNotNull(named.getTypeface());
        // The cache key is the attribute value with "fonts/" in front, which is the asset path the
        // typeface is loaded from.
        assertTrue(RTextView.stMap.containsKey("fonts/APJapanesefontF.ttf"));
        // Clearing the map here means the index case must fill it again itself, so the next check
        // cannot pass on the entry left by the name case.
        RTextView.stMap.clear();
        // Index 1 resolves to the same font file that was named above, as the key checked below
        // shows.
        AttributeSet byIndex = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface_index, "1").build();
        RTextView indexed = new RTextView(activity, byIndex);
        assertTrue(RTextView.stMap.containsKey("fonts/APJapanesefontF.ttf"));
        // The view holds the cached Typeface instance itself, not a second copy, so equality here
        // means the lookup went through stMap.
        assertEquals(RTextView.stMap.get("fonts/APJapanesefontF.ttf"), indexed.getTypeface());
        indexed.setHtmlText("<b>太字</b>と普通");
        // The HTML tags are parsed into styling and dropped, so only the visible characters remain
        // in getText.
        assertEquals("太字と普通", indexed.getText().toString());
    }

    @Test
    public void delayProgressBarReachesItsTargetThroughSteps() {
        DelayProgressBar bar = new DelayProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        activity.setContentView(bar);
        bar.setMax(100);
        // Twelve steps of 16 ms give 192 ms of looper time, which is past the 160 passed here, so
        // the bar must have settled at 80 by the end.
        bar.setProgress(80, 160);
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            seen.add(bar.getProgress());
        }
        assertEquals(80, bar.getProgress());
        // A first sample strictly between 0 and 80 shows that the bar did not jump straight to the
        // target, and a larger fifth sample shows that it kept moving; the sample list is the
        // failure message.
        assertTrue(seen.toString(), seen.get(0) > 0 && seen.get(0) < 80 && seen.get(4) > seen.get(0));
    }

    @Test
    public void listViewInSingleFooterModeKeepsOneFooter() {
        RListView list = new RListView(activity);
        // The flag is set directly before any footer is added, so it governs both addFooterView
        // calls.
        list.m_bSingleFotterMode = true;
        TextView footer = new TextView(activity);
        list.addFooterView(footer);
        list.addFooterView(new TextView(activity));
        list.setAdapter(new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a"}));
        // The second footer is not kept: removing the first one below succeeds and leaves the
        // count at zero, so the first was the one kept.
        assertEquals(1, list.getFooterViewsCount());
        assertTrue(list.IsAddFotterView());
        assertTrue(list.removeFooterView(footer));
        assertEquals(0, list.getFooterViewsCount());
        assertFalse(list.IsAddFotterView());
    }
}
