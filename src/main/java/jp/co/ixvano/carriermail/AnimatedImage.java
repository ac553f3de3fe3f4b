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
	
	public AnimatedImage(Movie srcMovie)
	{
		super(srcMovie);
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
