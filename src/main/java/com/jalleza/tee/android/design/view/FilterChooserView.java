/*
 * A vertical panel: one radio button for each filter category above a ViewPager of six-column
 * grids of filter thumbnails, with a circle page indicator. show() must run first; it stores the
 * categories and callback, builds the buttons and binds the pager to the first category. Checking
 * a button swaps in a new pager adapter for that category. A tapped cell is mapped back to its
 * item by page * 12 + position, loaded, and passed to the callback as a bitmap.
 */
package com.jalleza.tee.android.design.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.bean.FilterItem;
import com.jalleza.tee.android.utils.FilterUtils;
import com.jalleza.tee.android.widget.MiddleRadioButton;
import com.jalleza.util.android.system.SystemManager;
import com.jalleza.util.android.widget.CirclePageIndicator;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;

import java.util.List;

public class FilterChooserView extends LinearLayout
{
	private static final String TAG = FilterChooserView.class.getSimpleName();

	private static final int CLOUMN_NUMBER = 6;

	/**
	 * Items per page: two rows of CLOUMN_NUMBER cells.
	 */
	private static final int PAGE_COUNT = CLOUMN_NUMBER * 2;

	private ViewPager contentV;

	private RadioGroup menuV;

	private HorizontalScrollView scroll;

	private List<FilterInfo> type;

	private FilterChooserCallback callback;

	public FilterChooserView(Context context)
	{
		super(context);
		init();
	}

	public FilterChooserView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FilterChooserView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Layout params may not exist yet during construction, so default ones are made before the
		// width and height are forced.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
		{
			params = generateDefaultLayoutParams();
			setLayoutParams(params);
		}
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;

		setOrientation(LinearLayout.VERTICAL);

		inflate(getContext(), R.layout.layout_filter_chooser, this);

		contentV = (ViewPager) findViewById(R.id.filter_content_v);
		menuV = (RadioGroup) findViewById(R.id.filter_type_ll);
		scroll = (HorizontalScrollView) findViewById(R.id.filter_type_scroll);

		// Sizes the pager's parent for two rows of square cells: a 1080-pixel-wide screen gives
		// 180 per cell and a height of 370. If the parent has no params yet, nothing is changed.
		ViewGroup vg = (ViewGroup) contentV.getParent();
		ViewGroup.LayoutParams contentParams = vg.getLayoutParams();
		if (contentParams != null)
		{
			// room for two rows of filter icons
			int width = SystemManager.getScreenSize()[0] / CLOUMN_NUMBER;
			contentParams.height = width * 2 + 10;
		}
	}

	/**
	 * type must hold at least one category, since both steps bind index 0. The fields set here are
	 * read later by the listeners and adapters.
	 */
	public void show(List<FilterInfo> type, FilterChooserCallback callback)
	{
		this.type = type;
		this.callback = callback;

		showMenu();
		initContent();
	}

	private void showMenu()
	{
		menuV.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Button ids are the list index plus one, so checkedId - 1 recovers the category.
				contentV.setAdapter(new FilterPagerAdapter(getContext(), type.get(checkedId - 1).getItems(), checkedId - 1));
			}
		});

		menuV.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < type.size(); i++)
		{
			MiddleRadioButton view = new MiddleRadioButton(getContext());
			// Ids start at 1, matching the - 1 in the checked listener.
			view.setId(i + 1);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params == null)
			{
				params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				((LayoutParams) params).weight = 1;
				((LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
			}
			view.setBackgroundResource(R.drawable.filter_type_bg_selector);
			FilterUtils.showFilterTypeIcon(view, type.get(i));
			view.setPadding(0, 5, 0, 5);
			if (i == 0)
			{
				view.setChecked(true);
			}
			// The params made above set weight 1, so the buttons share the row's width evenly.
			menuV.addView(view, params);
		}
		// Binds the first category directly instead of waiting for a check event.
		contentV.setAdapter(new FilterPagerAdapter(getContext(), type.get(0).getItems(), 0));

	}

	private void initContent()
	{
		ViewGroup.LayoutParams params = contentV.getLayoutParams();
		if (params == null)
		{
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentV.setLayoutParams(params);
		}
		// The adapter is set once more before the indicator is attached to the pager.
		contentV.setAdapter(new FilterPagerAdapter(getContext(), type.get(0).getItems(), 0));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.filter_indicator);
		indicator.setViewPager(contentV);
	}

	/**
	 * One page per 12 items of a single category. tab is the category index, used to look items up
	 * in type.
	 */
	class FilterPagerAdapter extends BasePagerAdapter<FilterItem>
	{
		private int tab;

		public FilterPagerAdapter(Context context, List<FilterItem> list, int tab)
		{
			super(context, list);
			this.tab = tab;
		}

		@Override
		protected void show(View v, int position)
		{
			// For 30 items, page 2 starts at 24 and its end of 36 is clipped to 30, so it shows 6
			// items.
			int startIndex = position * PAGE_COUNT;
			int endIndex = startIndex + PAGE_COUNT;
			endIndex = endIndex >= list.size() ? list.size() : endIndex;
			((GridView) v).setAdapter(new FilterAdapter(context, list.subList(startIndex, endIndex), tab, position));
		}

		@Override
		protected View getChildView()
		{
			GridView v = new GridView(FilterChooserView.this.getContext());
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if (params == null)
			{
				params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				v.setLayoutParams(params);
			}
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			v.setNumColumns(CLOUMN_NUMBER);
			v.setCacheColorHint(Color.TRANSPARENT);
			v.setFadingEdgeLength(0);
			v.setScrollBarSize(0);
			v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
			v.setSelector(new ColorDrawable(Color.TRANSPARENT));
			v.setGravity(Gravity.CENTER);
			v.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					FilterAdapter adapter = (FilterAdapter) parent.getAdapter();
					if (callback != null)
					{
						// The grid position is local to its page. For example, page 1, cell 3 maps
						// to item 15 of the category.
						callback.callback(FilterUtils.loadFilter(type.get(tab).getItems().get(adapter.page * PAGE_COUNT + position)));
					}
				}

			});
			return v;
		}

		@Override
		public int getCount()
		{
			// Rounds the page count up: 30 items give 2 + 1 = 3 pages, 24 give 2, and 0 give 0.
			return super.getCount() / PAGE_COUNT + (super.getCount() % PAGE_COUNT != 0 ? 1 : 0);
		}
	}

	class FilterAdapter extends BaseAdapter<FilterItem>
	{
		int page;

		int tab;

		public FilterAdapter(Context context, List<FilterItem> list, int tab, int page)
		{
			super(context, list);
			this.tab = tab;
			this.page = page;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView convert = (ImageView) convertView;
			if (convert == null)
			{
				convert = new ImageView(mContext);
				ViewGroup.LayoutParams params = convert.getLayoutParams();
				if (params == null)
				{
					params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					convert.setLayoutParams(params);
				}
				// Square cells one sixth of the screen width, matching the column count and the
				// height set in init.
				params.width = SystemManager.getScreenSize()[0] / CLOUMN_NUMBER;
				params.height = params.width;
				convert.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			// Uses the same page * 12 + position mapping as the click listener.
			FilterUtils.showFilterEff(convert, type.get(tab), type.get(tab).getItems().get(page * PAGE_COUNT + position));
			return convert;
		}
	}

	/**
	 * @Description: 回调接口
	 */
	public interface FilterChooserCallback
	{
		/**
		 * Receives the bitmap that FilterUtils.loadFilter built for the tapped item.
		 */
		public void callback(Bitmap filter);
	}
}
