/*
 * A serializable record of book-level metadata and display flags. It holds binding, content type,
 * progress state, search level, title, author, publisher, page size, text scale, character count
 * and copy policy. The episode table of contents lives in parallel arrays of titles, indexes,
 * labels and parent indexes, read by episode position. The setEpisodes overloads fill these arrays
 * and silently ignore input whose titles and indexes differ in length. flipBinding maps a binding
 * constant to the opposite side.
 */
package jp.co.sydatra.ebook.core.data;

import java.io.Serializable;
import java.util.List;

public class BookInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public static final int BINDING_NONE = 0;
    public static final int BINDING_LEFT = 1;
    public static final int BINDING_RIGHT = 2;
    public static final int BINDING_TOP = 3;
    public static final int BINDING_BOTTOM = 4;

    /*
     * 画像コンテンツ：0
     * テキストコンテンツ：1
     */
    public static final int CONTENT_IMAGE = 0;
    public static final int CONTENT_TEXT = 1;

    /*
     * 未ロード = -1, ロード中 = 1, ダウンロード中 = 2, 完了 = 0
     */
    public static final int PROGRESS_STATE_INCOMPLETE = -1;
    public static final int PROGRESS_STATE_LOADING = 1;
    public static final int PROGRESS_STATE_DOWNLOADING = 2;
    public static final int PROGRESS_STATE_COMPLETE = 0;

    /*
     * 検索可能レベル：0=検索不可, 1=現在位置以降, 2=オールスキャン
     */
    public static final int SEACHABLE_NONE = 0;
    public static final int SEACHABLE_NEXT = 1;
    public static final int SEACHABLE_ALL = 2;
    
    /**
     * By default the book has right binding with binding forced, image content, no search, and an
     * incomplete progress state.
     */
    private int mBinding = BINDING_RIGHT;
    private boolean mForceBinding = true;
    private boolean mForceHorizontal = false;
    private boolean mForceTextSize = true;
    private boolean mSelectable = false;
    private int mSearchable = SEACHABLE_NONE;
    private String mTitle = "";
    private String mAuthor = "";
    private String mPublisher = "";
    /**
     * The episode arrays start empty rather than null, so getEpisodeCount returns 0 and the
     * getters return zero-length arrays before any setEpisodes call.
     */
    private String[] mEpisodeTitles = new String[0];
    private long[] mEpisodeIndexes = new long[0];
    private String[] mEpisodeLabels = new String[0];
    private long[] mEpisodeParentIndexes = new long[0];
    private int mContentType = CONTENT_IMAGE;
    private boolean mBindingFlipped = false;
    private boolean mTraceZoom = false;
    private boolean mGraffitiDrawing = false;
    private float mTextScale = 1.0f;
    private int mPageWidth = 0;
    private int mPageHeight = 0;
    private int mProgressState = PROGRESS_STATE_INCOMPLETE;
    private String mBookFormat = "Unknown";
    private long mMainCharacterCount = -1;
    private int mCopyPolicy = 0;

    // Episodeの数
    public int getEpisodeCount() {
        // The count comes from the index array alone. The label and parent arrays can be shorter,
        // for example empty when only titles and indexes were set.
        return mEpisodeIndexes.length;
    }
    
    /**
     * When the lengths differ, the method returns and the previous episodes stay. Otherwise the
     * caller's arrays are stored by reference, not copied. Labels and parent indexes keep whatever
     * an earlier call set.
     */
    public void setEpisodes(final String[] titles, final long[] indexes) {
        if (indexes.length != titles.length) {
            return;
        } else {
            mEpisodeIndexes = indexes;
            mEpisodeTitles = titles;
        }
    }
    
    /**
     * Parent indexes are replaced only when their length equals the index count. Otherwise the
     * previous parent array stays, while titles and indexes are still replaced.
     */
    public void setEpisodes(final String[] titles, final long[] indexes, final long[] parentIndexes) {
        if (indexes.length != titles.length) {
            return;
        } else {
            mEpisodeIndexes = indexes;
            mEpisodeTitles = titles;
            if (indexes.length == parentIndexes.length) {
                mEpisodeParentIndexes = parentIndexes;
            }
        }
    }

    /**
     * Copies the lists into new arrays, unboxing each Long, so a null element in indexes throws
     * NullPointerException. Labels and parent indexes are left unchanged.
     */
    public void setEpisodes(final List<String> titles, final List<Long> indexes) {
        if (indexes.size() != titles.size()) {
            return;
        } else {
            int len = indexes.size();
            long[] l_indexes = new long[len];
            String[] l_titles = new String[titles.size()];
            for (int i = 0; i < len; i += 1) {
                l_indexes[i] = indexes.get(i);
                l_titles[i] = titles.get(i);
            }
            mEpisodeIndexes = l_indexes;
            mEpisodeTitles = l_titles;
        }
    }
    
    /**
     * Unlike the other overloads, this one always replaces the label and parent arrays, and each
     * of those takes the size of its own list. Elements are copied only when that list matches the
     * index count. For example, with 3 titles, 3 indexes, 0 labels and 5 parents, labels become
     * empty and parents become five zeros, because bParent is false.
     */
    public void setEpisodes(final List<String> titles, 
                            final List<Long> indexes, 
                            final List<String> labels, 
                            final List<Long> parentIndexes) 
    {
        if (titles.size() != indexes.size()) {
            return;
        } else {
            
            boolean bLabel = indexes.size() == labels.size();
            boolean bParent = indexes.size() == parentIndexes.size();
            
            String[] l_titles = new String[titles.size()];
            long[] l_indexes = new long[indexes.size()];
            String[] l_labels = new String[labels.size()];
            long[] l_parentIndexes = new long[parentIndexes.size()];
            
            int len = l_indexes.length;
                        
            for (int i = 0; i < len; i += 1) {
                l_indexes[i] = indexes.get(i);
                l_titles[i] = titles.get(i);
                if (bLabel) {
                    l_labels[i] = labels.get(i);
                }
                if (bParent) {
                    l_parentIndexes[i] = parentIndexes.get(i);
                }
            }
            
            mEpisodeIndexes = l_indexes;
            mEpisodeTitles = l_titles;
            mEpisodeLabels = l_labels;
            mEpisodeParentIndexes = l_parentIndexes;
        }
    }


    /**
     * Swaps left with right and top with bottom. BINDING_NONE and any unlisted value are returned
     * unchanged. For example, flipBinding(2) gives 1 and flipBinding(0) gives 0, and flipping
     * twice gives back the input.
     */
    public static int flipBinding(int binding) {
        switch (binding) {
        case BINDING_LEFT:
            binding = BINDING_RIGHT;
            break;

        case BINDING_RIGHT:
            binding = BINDING_LEFT;
            break;

        case BINDING_TOP:
            binding = BINDING_BOTTOM;
            break;

        case BINDING_BOTTOM:
            binding = BINDING_TOP;
            break;
        }
        return binding;
    }


    public String getAuthor() {
        return mAuthor;
    }


    public int getBinding() {
        return mBinding;
    }


    public String getBookFormat() {
        return mBookFormat;
    }


    public int getContentType() {
        return mContentType;
    }


    public int getCopyPolicy() {
        return mCopyPolicy;
    }


    /**
     * Returns the internal array, not a copy, so writes into it change this BookInfo. The other
     * episode array getters work the same way.
     */
    public long[] getEpisodeIndexes() {
        return mEpisodeIndexes;
    }


    public String[] getEpisodeLabels() {
        return mEpisodeLabels;
    }


    public long[] getEpisodeParentIndexes() {
        return mEpisodeParentIndexes;
    }


    public String[] getEpisodeTitles() {
        return mEpisodeTitles;
    }


    public long getMainCharacterCount() {
        return mMainCharacterCount;
    }



    public int getPageHeight() {
        return mPageHeight;
    }


    public int getPageWidth() {
        return mPageWidth;
    }


    public int getProgressState() {
        return mProgressState;
    }


    public String getPublisher() {
        return mPublisher;
    }


    public int getSearchable() {
        return mSearchable;
    }


    public float getTextScale() {
        return mTextScale;
    }


    public String getTitle() {
        return mTitle;
    }


    public boolean isBindingFlipped() {
        return mBindingFlipped;
    }


    public boolean isForceBinding() {
        return mForceBinding;
    }


    public boolean isForceHorizontal() {
        return mForceHorizontal;
    }


    public boolean isForceTextSize() {
        return mForceTextSize;
    }


    public boolean isGraffitiDrawingEnabled() {
        return mGraffitiDrawing;
    }


    public boolean isSelectable() {
        return mSelectable;
    }


    public boolean isTraceZoom() {
        return mTraceZoom;
    }


    public void setAuthor(String author) {
        mAuthor = author;
    }


    public void setBinding(int binding) {
        mBinding = binding;
    }


    public void setBindingFlipped(boolean bindingFlipped) {
        mBindingFlipped = bindingFlipped;
    }


    public void setBookFormat(String bookFormat) {
        mBookFormat = bookFormat;
    }


    public void setContentType(int contentType) {
        mContentType = contentType;
    }


    public void setCopyPolicy(int copyPolicy) {
        mCopyPolicy = copyPolicy;
    }


    public void setForceBinding(boolean forceBinding) {
        mForceBinding = forceBinding;
    }


    public void setForceHorizontal(boolean forceHorizontal) {
        mForceHorizontal = forceHorizontal;
    }


    public void setForceTextSize(boolean forceTextSize) {
        mForceTextSize = forceTextSize;
    }


    public void setGraffitiDrawingEnabled(boolean enabled) {
        mGraffitiDrawing = enabled;
    }


    public void setMainCharacterCount(long mainCharacterCount) {
        mMainCharacterCount = mainCharacterCount;
    }


    /**
     * Stores width and height as given, with no range check.
     */
    public void setPageSize(int width, int height) {
        mPageWidth = width;
        mPageHeight = height;
    }

    
    public void setProgressState(int progressState) {
        mProgressState = progressState;
    }

    
    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    
    public void setSearchable(int searchable) {
        mSearchable = searchable;
    }

    
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    
    /**
     * Unlike HBBookForm.setTextScale, this setter stores any value without clamping.
     */
    public void setTextScale(float textScale) {
        mTextScale = textScale;
    }

    
    public void setTitle(String title) {
        mTitle = title;
    }

    
    public void setTraceZoom(boolean traceZoom) {
        mTraceZoom = traceZoom;
    }


}
