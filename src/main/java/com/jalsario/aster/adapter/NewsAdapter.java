/*
 * Shows news items in a list, inflating each row from the layout id given to the constructor and
 * filling it with the item's title and description. The found text views are kept in a holder
 * tagged on the row, so a recycled row skips the lookups. The list is held by reference and can be
 * swapped through its setter or through update, but only update asks the list view to redraw.
 */
package com.jalsario.aster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsario.aster.R;
import com.jalsario.aster.model.News;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<News>{
	
	private ArrayList<News> arrayNews;
	private Context mContext;
	private int resId;
	
	public NewsAdapter(Context context, int textViewResourceId,
			ArrayList<News> arr) {
		// The list is not given to the superclass, so the count and items come from arrayNews
		// through the overrides below.
		super(context, textViewResourceId);
		this.mContext = context;
		this.arrayNews = arr;
		this.resId = textViewResourceId;
	}

	public ArrayList<News> getArrayNews() {
		return arrayNews;
	}

	public void setArrayNews(ArrayList<News> arrayNews) {
		this.arrayNews = arrayNews;
	}

	@Override
	public int getCount() {
		return arrayNews.size();
	}

	@Override
	public News getItem(int position) {
			return arrayNews.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		if(convertView==null){
			LayoutInflater inflater = 
                    (LayoutInflater)  mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout passed to the constructor must contain title and description views,
			// because the holder looks them up by those ids.
			convertView = inflater.inflate(resId, null);
			
			vh = new ViewHolder();
			vh.vTitle = (TextView)convertView.findViewById(R.id.title);
			vh.vDescription = (TextView)convertView.findViewById(R.id.description);
			
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		
		News news = arrayNews.get(position);
		
		vh.vTitle.setText(news.getTitle());
		vh.vDescription.setText(news.getDescription());
		
		return convertView;
	}
	
	public void update(ArrayList<News> arr){
		this.arrayNews = arr;
		notifyDataSetChanged();
	}
	
    private class ViewHolder {
    	TextView vTitle, vDescription;
    }
}
