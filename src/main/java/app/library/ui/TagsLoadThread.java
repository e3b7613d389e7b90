package app.library.ui;

public final class TagsLoadThread extends Thread {
	
	public final ComicFragment host;
	public String tags = "";
	
	public TagsLoadThread(ComicFragment host) {
        super();
		this.host = host;
	}

	@Override
    public void run() {
	    final ComicFragment self = host;
	    {
			final String savedTags = self.comic.tags;
			// Null saved tags leave tags as the empty string, which the tag views show as the
			// empty-tags placeholder.
			if(savedTags != null)
				tags = savedTags;
			// The field is set before posting, so the posted work sees the loaded value.
			self.handler.post(new androidx.emoji2.text.l_2(this, 6));
		}
	}
}
