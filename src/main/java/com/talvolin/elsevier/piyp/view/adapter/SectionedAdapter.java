/*
 * Supplies the header rows for the sectioned base adapter: AQuery reuses or inflates
 * li_event_header and writes the caption into txt_month_name. Item ids come unchanged from the
 * base class.
 */
package com.talvolin.elsevier.piyp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talvolin.elsevier.piyp.R;
import com.androidquery.AQuery;

public class SectionedAdapter extends BaseSectionedAdapter {

	AQuery aq;
	
	public SectionedAdapter(Context context) {
		aq = new AQuery(context);
	}
	
	@Override
	protected View getHeaderView(String caption, int index, View convertView,
			ViewGroup parent) {
		 View view = aq.inflate(convertView, R.layout.li_event_header, parent);
		 aq.recycle(view).id(R.id.txt_month_name).text(caption);
		 return view;
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	
}
