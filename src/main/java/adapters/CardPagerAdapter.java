/*
 * Supplies a ViewPager with one inflated card page per position, pairing the icon resource and the
 * text at the same index of two parallel lists. The page view itself serves as the key object that
 * instantiateItem returns. That is why isViewFromObject compares by identity and destroyItem casts
 * the object back to a View to remove it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorletec.truthordare.noads.R;

import java.util.List;

/**
 * Example cards of a pack screen: one page per icon and text.
 */
public class CardPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<Integer> icons;
    private final List<String> texts;

    public CardPagerAdapter(Context context, List<Integer> icons, List<String> texts) {
        this.context = context;
        this.icons = icons;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        // Pages stop at the shorter list, so an icon or text past the other list's end is never
        // shown and the get calls stay in range.
        return Math.min(icons.size(), texts.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added by hand below, because a PagerAdapter must
        // add the page to the container itself before returning it.
        View page = LayoutInflater.from(context).inflate(R.layout.item_card_page, container, false);
        ((ImageView) page.findViewById(R.id.card_icon)).setImageResource(icons.get(position));
        ((TextView) page.findViewById(R.id.card_text)).setText(texts.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
