/*
 * Shows PDF entries in a list. Each row gives a title, a description, and a status line made of
 * the size plus a downloaded or download label with a matching icon. The index-based setters
 * change an entry's download flags and redraw, and getView reads the downloaded flag on every
 * bind. A smaller title and a hidden description are applied only when a row is inflated, so they
 * must be configured before the list creates rows.
 */
package com.jalsario.aster.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsario.aster.PDF_Holder;
import com.jalsario.aster.R;

import java.util.ArrayList;

public class PDFAdapter extends ArrayAdapter<PDF_Holder>{

	private Context mContext;
	private ArrayList<PDF_Holder> arrayPresentation;
	private int resId;
	/**
	 * Read only when getView inflates a new row.
	 */
	private Boolean hideDesc = false;
	/**
	 * Title size in sp, applied only when hideDesc is set.
	 */
	private int textSize = 12;
	
	public PDFAdapter(Context context, int textViewResourceId,
			ArrayList<PDF_Holder> arr) {
		// The list is not given to the superclass, so the count and items come from
		// arrayPresentation through the overrides below.
		super(context, textViewResourceId);
		this.mContext = context;
		this.arrayPresentation = arr;
		this.resId = textViewResourceId;
	}
	
	/**
	 * Hides the description and applies textSize to the title. This happens only when a row is
	 * first inflated, so call it, and setTextSizeForTitle, before any rows are created.
	 */
	public void disableDescription(){
		this.hideDesc = true;
	}
	
	public void setTextSizeForTitle(int value){
		textSize = value;
	}

	public ArrayList<PDF_Holder> getArrayPresentation() {
		return arrayPresentation;
	}

	public void setArrayPresentation(ArrayList<PDF_Holder> arrayPresentation) {
		this.arrayPresentation = arrayPresentation;
	}

	@Override
	public int getCount() {
		return arrayPresentation.size();
	}

	@Override
	public PDF_Holder getItem(int position) {
			return arrayPresentation.get(position);
	}
	
	public void setItemDownloading(int index){
		// An index of -1, or one at or past the end of the list, is ignored and no redraw happens.
		if(index!=-1 && index<arrayPresentation.size()){
		PDF_Holder pdf_down = arrayPresentation.get(index);
		pdf_down.setDownloading(true);
		notifyDataSetChanged();
		}
	}
	
	public void setItemDownloaded(int index){
		if(index!=-1 && index<arrayPresentation.size()){
		PDF_Holder pdf_down = arrayPresentation.get(index);
		pdf_down.setDownloading(false);
		// The downloading flag is cleared along with setting downloaded, so the entry leaves its
		// in-progress state.
		pdf_down.setDownloaded(true);
		notifyDataSetChanged();
		}
	}
	
	public void setItemNotDownloaded(int index){
		if(index!=-1 && index<arrayPresentation.size()){
		PDF_Holder pdf_down = arrayPresentation.get(index);
		pdf_down.setDownloading(false);
		// Both flags end false, so the row shows the download label and the off icon.
		pdf_down.setDownloaded(false);
		notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		if(convertView==null){
			LayoutInflater inflater = 
                    (LayoutInflater)  mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resId, null);
			
			vh = new ViewHolder();
			vh.vTitle = (TextView)convertView.findViewById(R.id.Title);
			vh.vDescription = (TextView)convertView.findViewById(R.id.Description);
			vh.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
			vh.iv_youtube = (ImageView)convertView.findViewById(R.id.iv_youtube);
			
			// Only newly inflated rows get the title size and hidden description; recycled rows
			// keep whatever they were built with.
			if(hideDesc){				
				vh.vTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				vh.vDescription.setVisibility(View.GONE);
			}
			
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		
		PDF_Holder pdf = arrayPresentation.get(position);
		
		vh.vTitle.setText(pdf.getTitle());
		vh.vDescription.setText(pdf.getDesc());
		
		Resources res = mContext.getResources();
		
		// Icon and label switch together on the downloaded flag, and the text is the size, " - ",
		// then the localized label; the downloading flag is not shown.
		if(pdf.getDownloaded()){
			vh.iv_youtube.setImageResource(R.drawable.pdf_icon_on);
			String downloaded = res.getString(R.string.downloaded);
			vh.tv_status.setText(pdf.getSize()+" - "+downloaded);
		}else{
			vh.iv_youtube.setImageResource(R.drawable.pdf_icon_off);
			String download = res.getString(R.string.download);
			vh.tv_status.setText(pdf.getSize()+" - "+download);
		}
		
		return convertView;
	}
	
	
	
    private class ViewHolder {
    	ImageView iv_youtube;
    	TextView vTitle, vDescription, tv_status;
    }
	
}
