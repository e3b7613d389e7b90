package epub.reader;

import br.com.telbetix.leitor_manga.epub.EpubReaderActivity;

import book.EpubSpineItem;

public final class NextChapterAction implements Runnable
{
	public final EpubReaderActivity activity;

	public NextChapterAction(EpubReaderActivity context)
	{
		super();
		this.activity = context;
	}

	@Override
	public final void run()
	{
		EpubReaderActivity context = this.activity;
		StringBuilder sb = new StringBuilder();
		sb.append("epub://book/");
		// No bounds check is made; the injected button that calls this exists only when
		// hasNextChapter is true.
		sb.append(((EpubSpineItem) activity.epubBook.spine.get(this.activity.currentChapter + 1)).href);
		context.webView.loadUrl(sb.toString());
		this.activity.currentChapter++;
	}
}
