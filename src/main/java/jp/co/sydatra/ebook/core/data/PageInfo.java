/*
 * Describes one page. It holds hashes that link the page to its previous and next pages, current
 * and start character indexes, text direction, spread placement, page size and original image
 * size, binding, audio tags, accessibility viewports and a spine properties string. AudioTag has
 * getters only; its protected fields can be set only from this package or a subclass. Viewport
 * owns its two rectangles and copies incoming coordinates into them.
 */
package jp.co.sydatra.ebook.core.data;

import android.graphics.RectF;

public class PageInfo {

    public static class AudioTag{
        /**
         * These fields have no setters, so they are filled by code in the same package or by a
         * subclass.
         */
        protected String mPath;
        protected boolean mAutoplayFlag;
        protected boolean mLoopFlag;
        
        public String getPath() {
            return mPath;
        }
        
        public boolean isAutoPlay() {
            return mAutoplayFlag;
        }
        
        public boolean isLoop() {
            return mLoopFlag;
        }
    }
    
    public static enum PageSpread {
        NONE,
        SPREAD_TO_NEXT,
        SPREAD_FROM_PREV,
        SPREAD_CENTER,
    }

    public static enum TextDirection {
        NONE,
        VERTICAL,
        HORIZONTAL,
    }
    
    // accessibility対応
    public static class Viewport{
        private int mId;
        private RectF mViewportRect;
        private RectF mMaskRect;

        /**
         * Both durations start at 300 and change only through their setters.
         */
        private int mForwardDuration = 300;
        private int mBackwardDuration = 300;

        /**
         * Both rectangles are created here so that the setters can copy into them and the getters
         * never return null. The getters return these owned RectF objects, so changing a returned
         * rectangle changes the viewport.
         */
        public Viewport(int Id){
            this.mId = Id;
            this.mViewportRect = new RectF();
            this.mMaskRect = new RectF();
        }

        /**
         * Copies the coordinates with RectF.set, so later changes to the caller's rectangle do not
         * reach this viewport.
         */
        public void setViewportRect(RectF rect){
            mViewportRect.set(rect);
        }

        public void setMaskRect(RectF rect){
            mMaskRect.set(rect);
        }

        public int getBackwardDuration(){
            return mBackwardDuration;
        }
        
        public int getForwardDuration(){
            return mForwardDuration;
        }

        public int getId(){
            return mId;
        }

        public RectF getMaskRect(){
            return mMaskRect;
        }

        public RectF getViewportRect(){
            return this.mViewportRect;
        }

        public void setBackwardDuration(int duration){
            this.mBackwardDuration = duration;
        }
        
        public void setForwardDuration(int duration){
            this.mForwardDuration = duration;
        }

    }

    private int mPageHash;
    private int mPrevHash;
    private int mNextHash;
    private String mEpisodeTitle;
    private long mCharIndex;
    private long mStartCharIndex;
    private int mPrevStackLevel = 2;
    private int mNextStackLevel = 2;
    private TextDirection mTextDirection = TextDirection.NONE;
    private PageSpread mPageSpread = PageSpread.NONE;
    private int mPageWidth;
    private int mPageHeight;
    private int mOriginalImageWidth;
    private int mOriginalImageHeight;
    private int mBinding = 0;
    private boolean mNombreEnabled = false;
    private int mSeekIndex;
    /**
     * Audio tags default to an empty array. Viewports stay null until setViewports is called, so
     * callers of getViewports must handle null.
     */
    private AudioTag[] mAudioTags = new AudioTag[0];
    private Viewport[] mViewPorts;
    private String	mSpineProperties;	// accessibility対応

    public boolean hasAccessScrollBoth(){
        // A substring test on the spine properties. It returns false when no properties string has
        // been set. isOrientationPortrait works the same way for its own token.
        return (mSpineProperties!=null && mSpineProperties.contains("access:scroll-both"));
    }
    
    public boolean isOrientationPortrait() {
        return (mSpineProperties != null && mSpineProperties.contains("access:orientation-portrait"));
    }
    
    public AudioTag[] getAudioTags(){
        return mAudioTags;
    }

    public int getBinding() {
        return mBinding;
    }

    public long getCharcterIndex() {
        return mCharIndex;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public int getNextHash() {
        return mNextHash;
    }

    public int getNextStackLevel() {
        return mNextStackLevel;
    }

    public int getOriginalImageHeight() {
        return mOriginalImageHeight;
    }

    public int getOriginalImageWidth() {
        return mOriginalImageWidth;
    }

    public int getPageHash() {
        return mPageHash;
    }

    public int getPageHeight() {
        return mPageHeight;
    }

    public PageSpread getPageSpread() {
        return mPageSpread;
    }

    public int getPageWidth() {
        return mPageWidth;
    }

    public int getPrevHash() {
        return mPrevHash;
    }

    public int getPrevStackLevel() {
        return mPrevStackLevel;
    }

    public int getSeekIndex() {
        return mSeekIndex;
    }

    public long getStartCharIndex() {
        return mStartCharIndex;
    }

    public TextDirection getTextDirection() {
        return mTextDirection;
    }
    
    public Viewport[] getViewports(){
        return mViewPorts;
    }

    public boolean hasOriginalImageSize() {
        // True only when both dimensions are positive. Both fields default to 0, so this is false
        // until setOriginalImageSize receives positive values.
        return mOriginalImageWidth > 0 && mOriginalImageHeight > 0;
    }
    
    public boolean isNombreEnabled() {
        return mNombreEnabled;
    }

    public void setAudioTags(AudioTag[] audioTags){
        mAudioTags = audioTags;
    }

    public void setBinding(int binding) {
        mBinding = binding;
    }

    public void setCharacterIndex(long index) {
        // Sets the current and start indexes to the same value. To give a different start, call
        // setStartCharIndex after this method, because calling it first would be overwritten here.
        mCharIndex = index;
        mStartCharIndex = index;
    }


    public void setEpisodeTitle(String episodeTitle) {
        mEpisodeTitle = episodeTitle;
    }


    public void setNextStacklevel(int level) {
        mNextStackLevel = level;
    }
    
    public void setNombreEnabled(boolean nombreEnabled) {
        mNombreEnabled = nombreEnabled;
    }


    public void setOriginalImageSize(int width, int height) {
        mOriginalImageWidth = width;
        mOriginalImageHeight = height;
    }
    
    /**
     * All three hashes are set together. A page's previous and next hashes are expected to equal
     * the page hashes of its neighbours.
     */
    public void setPageHashes(int pageHash, int prevHash, int nextHash) {
        mPageHash = pageHash;
        mPrevHash = prevHash;
        mNextHash = nextHash;
    }

    public void setPageSize(int width, int height) {
        mPageWidth = width;
        mPageHeight = height;
    }
    
    public void setPageSpread(PageSpread spread) {
        mPageSpread = spread;
    }
    
    public void setPrevStackLevel(int level) {
        mPrevStackLevel = level;
    }


    public void setSeekIndex(int seekIndex) {
        mSeekIndex = seekIndex;
    }
    
    public void setSpineProperties(String txt) {
        mSpineProperties = txt;
    }

    public void setStartCharIndex(long index) {
        mStartCharIndex = index;
    }
    
    public void setTextDirection(TextDirection direction) {
        mTextDirection = direction;
    }
    
    public void setViewports(Viewport[] viewport){
        mViewPorts = viewport;
    }

}
