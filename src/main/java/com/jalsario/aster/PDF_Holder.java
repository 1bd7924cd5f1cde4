package com.jalsario.aster;

/**
 * Class is a container for PDF file properties
 */
public class PDF_Holder {

	private String title		= null;
	private String desc			= null;
	private String filename		= null;
	private String url			= null;
	private String hash         = null;
	private String size         = null;
	/**
	 * A file counts as downloaded when it exists on local storage, as checked while the list is
	 * built.
	 */
	private boolean isDownloaded 	= false;
	/**
	 * Kept separate from isDownloaded so a file in progress is neither offered for opening nor
	 * queued twice.
	 */
	private boolean isDownloading	= false;
	
	/**
	 * Set title for current file
	 * @param title
	 */
	public void setTitle(String title){
		this.title = title;
	}
	/**
	 * Set short description for current file
	 * @param desc
	 */
	public void setDesc(String desc){
		this.desc = desc;
	}
	/**
	 * Set URL link, from where we can download current file
	 * @param url
	 */
	public void setUrl(String url){
		this.url = url;
	}
	/**
	 * Set file name, for browse in local disk
	 * @param filename
	 */
	public void setFileName(String filename){
		this.filename = filename;
	}
	/**
	 * Set hash of file
	 * @param hash
	 */
	public void setHash(String hash){
		this.hash = hash;
	}
	
	/**
	 * Set size of pdf file
	 * @param size
	 */
	public void setSize(String size){
		this.size = size;
	}
	
	/**
	 * Set point, containes before already downloaded or not
	 * @param isDownloaded
	 */
	public void setDownloaded(boolean isDownloaded){
		this.isDownloaded = isDownloaded;
	}
	
	/**
	 * Used for identify that now downloaded or not
	 * @param isDownloading
	 */
	public void setDownloading(boolean isDownloading){
		this.isDownloading = isDownloading;
	}
	
    public String getTitle(){
    	return title;
    }
    public String getDesc(){
    	return desc;
    }
    public String getFileName(){
    	return filename;
    }
    public String getUrl(){
    	return url;
    }
    public String getHash(){
    	return hash;
    }
    public String getSize(){
    	return size;
    }
    public boolean getDownloaded(){
    	return isDownloaded;
    }
    public boolean getDownloading(){
    	return isDownloading;
    }
}
