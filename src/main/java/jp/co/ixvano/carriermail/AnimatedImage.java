package jp.co.ixvano.carriermail;

import android.graphics.Movie;
import android.graphics.Rect;

public class AnimatedImage
extends AnimatedMovieSpan
{
	public Rect bounds;
	public String title;
	public String caption;
	public int pages;
	/** Where the picture comes from: a resource id (-1 for none) or a file path. */
	public int resourceId = -1;
	public String path;
	
	public AnimatedImage(Movie srcMovie)
	{
		super(srcMovie);
	}
	
	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public int getPages()
	{
		return this.pages;
	}
}
