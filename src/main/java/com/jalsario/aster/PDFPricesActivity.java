/*
 * Lists downloadable price PDFs, built from four parallel resource string arrays and marked as
 * downloaded when the file exists locally. Tapping a downloaded row opens a context menu to open,
 * share or delete it. Tapping any other row starts a download through fireAsync, but only while no
 * download is running. currentFileposition ties the menu to its row and stays -1 for a row that is
 * not downloaded, so menu choices then do nothing. The download success and error hooks are empty
 * here.
 */
package com.jalsario.aster;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsario.aster.adapter.PDFAdapter;
import com.jalsario.aster.bones.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity for the Pricelists tab
 */
public class PDFPricesActivity extends SherlockActivityPDF{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_list);
		
		lv_pdf = (ListView) findViewById(R.id.lv_pdf);

		// Rows leave out the description even though getPDFList fills it in.
		mPDFAdapter = new PDFAdapter(this,R.layout.pdf_item, getPDFList());
		mPDFAdapter.disableDescription();
		lv_pdf.setAdapter(mPDFAdapter);
		
		registerForContextMenu(lv_pdf);
		
		/*
		 *  On item click: show the context menu for a downloaded file,
		 *  otherwise start downloading it (if no download is running)
		 */
		lv_pdf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos,
					long id) {
				PDF_Holder pdf = mPDFAdapter.getItem(pos);
				if(pdf.getDownloaded()){
					// The row is remembered before the menu opens; onCreateContextMenu sets it
					// again from the menu info.
					currentFileposition = pos;
					lv_pdf.showContextMenuForChild(v);
				}else if (!isAsyncRunning)
					fireAsync(pdf, pos);
			}
		});
		
	}
	

	/**
	 * -1 means no row can be acted on; onContextItemSelected then does nothing and returns false.
	 */
	private int currentFileposition = -1;
	@Override
	protected ArrayList<PDF_Holder> getPDFList(){

		Resources res = getResources();
		ArrayList<PDF_Holder> arr = new ArrayList<PDF_Holder>();
		// All four arrays are read at the same index i, so each must have at least as many entries
		// as ins_filename or the loop throws.
		String [] ins_filename = res.getStringArray(R.array.ins_filename);
		String [] ins_title = res.getStringArray(R.array.ins_title);
		String [] ins_desc = res.getStringArray(R.array.ins_desc);
		String [] ins_sizes = res.getStringArray(R.array.ins_sizes);
		
		for(int i=0;i<ins_filename.length;i++){

			PDF_Holder holder = new PDF_Holder();
			holder.setTitle(ins_title[i]);
			holder.setDesc(ins_desc[i]);
			// The downloaded flag reflects which files exist on disk when the list is built.
			holder.setDownloaded(checkIfFileExists(ins_filename[i]));
			holder.setFileName(ins_filename[i]);
			// The download URL is the PDF base URL with the file name appended.
			holder.setUrl(Utils.getPdfURL()+ins_filename[i]);
			holder.setSize(ins_sizes[i]);


			arr.add(holder);

		}

		return arr;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A long press opens the menu too, so the row is taken here, and only a downloaded one.
		currentFileposition = mPDFAdapter.getItem(info.position).getDownloaded() ? info.position : -1;

		// Item ids 0, 1 and 2 match the switch cases in onContextItemSelected.
		menu.add(0, 0, 0, R.string.cm_open);
		menu.add(0, 1, 1, R.string.cm_share);
		menu.add(0, 2, 2, R.string.cm_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = false;

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		if(currentFileposition >= 0){
			PDF_Holder pdf = mPDFAdapter.getItem(currentFileposition);
			String fileName = getPdfPath(pdf.getFileName());

			switch(item.getItemId()){
			case 0: // Open	
				openPDF(pdf.getFileName());
				break;
			case 1: // Share
				try { 
					// Shares a file URI for the same local path that delete uses, typed as
					// application/pdf. Any exception, such as no app to receive it, shows a
					// failure toast instead.
					Uri uri = Uri.fromFile(new File(getPdfPath(pdf.getFileName())));
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
					sendIntent.setType("application/pdf");
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(sendIntent);				        
				} catch (Exception e) {
					Toast.makeText(this, R.string.send_file_failure, Toast.LENGTH_SHORT).show();
				}   
				break;
			case 2:  // Delete File
				
				File file = new File(fileName);
				Log.e("","Try to delete file: "+fileName);
				// On success the row is marked not downloaded, so the next tap downloads it again;
				// on failure the list is left unchanged.
				if(file.delete()){	//If success delete
					Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
					mPDFAdapter.setItemNotDownloaded(currentFileposition);
				}else{
					Toast.makeText(this, R.string.delete_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			res =  true;
		}

		return res;
	}

	/**
	 * Download outcomes are not acted on in this activity.
	 */
	@Override
	void onAsyncError() {

	}

	@Override
	void onAsyncSuccess(String path, int pos) {
	}
	
	
}
