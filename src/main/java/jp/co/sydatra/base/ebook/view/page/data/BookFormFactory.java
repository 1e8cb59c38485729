/*
 * Builds the HBBookForm layout settings used for page rendering. createDefaultBookForm sets
 * binding 0, text scale 1.0, blank level 2 and both fonts. createBookFormByReading starts from
 * those defaults and overrides them from a book's ReadingInfo or from app-wide properties. Both
 * font helpers turn an entry of HyBookDefine.FONT_LIST into a font path in one of several ways. It
 * may be an asset path, or a copy in the fonts directory when the asset is encrypted and that copy
 * exists. Otherwise it is an expansion file for preinstalled fonts or a file in the fonts
 * directory for downloaded ones.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import java.io.File;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBFont;

/**
 * HBBookFormインスタンス生成クラス
 *
 */
public class BookFormFactory
{
    /**
     * 初期化済みのHBBookFormを返却します。
     *
     * @return HBBookForm
     */
    public static HBBookForm createDefaultBookForm()
    {
        HBBookForm bookForm = new HBBookForm();
        // デフォルト値で初期化
        bookForm.setBinding(0);
        bookForm.setTextScale(1.0f);

        // createBookFormByReading replaces this level with the book's line space when reading info
        // is given.
        bookForm.setBlankLevel(2);
        // Either font is null when FONT_LIST is empty.
        bookForm.setMainFont(prepareFont());
        bookForm.setBoldFont(prepareBoldFont());

        return bookForm;
    }

    /**
     * 資料リーディング情報から値を構築した、HBBookFormインスタンスを取得します。
     *
     * @param readingInfo 資料リーディング情報
     * @return HBBookForm
     */
    public static HBBookForm createBookFormByReading(ReadingInfo readingInfo)
    {
        HBBookForm bookForm = createDefaultBookForm();

        if (readingInfo != null)
        {
            // 資料リーディング情報から値を構築。
            int binding = PropertyUtil.isEachBookBinding() ? readingInfo.getLastTurning() : PropertyUtil.getPageBinding();
            // The code comes from this book's last page turning when binding is stored per book,
            // and from the global page binding otherwise. It is remapped: 0 stays 0, 1 becomes 2
            // and 2 becomes 1, while any other value keeps the default 0.
            switch(binding)
            {
                case 0:
                    bookForm.setBinding(0);
                    break;
                case 1:
                    bookForm.setBinding(2);
                    break;
                case 2:
                    bookForm.setBinding(1);
                    break;
                default:
                    break;
            }

            // Uses the book's own font size when font size is stored per book, and the global page
            // font size otherwise.
            float textScale = PropertyUtil.isEachBookFontSize() ? (float) readingInfo.getFontSize() : PropertyUtil.getPageFontSize();
            bookForm.setTextScale(textScale);

            // Line spacing always comes from the book, while the top margin always comes from the
            // global property.
            bookForm.setBlankLevel(readingInfo.getLineSpace());
            bookForm.setTopMargin(PropertyUtil.getPageTopMargin());
        }else {
            // Without reading info, per-book font size falls back to 1.0, the top margin is 0 and
            // the blank level keeps its default of 2.
            float textScale = PropertyUtil.isEachBookFontSize() ? 1.0f : PropertyUtil.getPageFontSize();
            bookForm.setTextScale(textScale);
            bookForm.setTopMargin(0);
        }

        return bookForm;
    }

    /**
     * HBFontインスタンスを生成します。
     *
     * @return HBFont メインフォント
     */
    public static HBFont prepareFont()
    {
        // Without the config no font is listed: a null font makes the renderers take the system font.
        if (HyBookDefine.FONT_LIST.isEmpty())
        {
            return null;
        }
        // The index comes from a global property; an index outside FONT_LIST throws
        // IndexOutOfBoundsException.
        FontInformation fontInfo = HyBookDefine.FONT_LIST.get(PropertyUtil.getPageFontIndex());
        HBFont mainFont = new HBFont();
        mainFont.setAssets(fontInfo.isAssets());
        mainFont.setFamilyName(fontInfo.getFamilyName());
        mainFont.setEncrypted(fontInfo.isEncrypted());
        // For an encrypted asset font whose family-name file already exists in the fonts
        // directory, that file is used and the assets flag is cleared; other asset fonts use their
        // asset path.
        if (fontInfo.isAssets())
        {
            File destFontFile = new File(DirectoryUtil.getFontsDir(fontInfo.isPrivateFont()), fontInfo.getFamilyName());
            if (fontInfo.isEncrypted() && destFontFile.exists())
            {
                mainFont.setAssets(false);
                mainFont.setPath(destFontFile.getAbsolutePath());
            } else
            {
                mainFont.setPath(fontInfo.getPath());
            }
        } else
        {
            // Non-asset fonts other than downloads are read from an expansion file, and the
            // boolean picks the mincho file name.
            if(fontInfo.getFontType() != FontInformation.FontType.DOWNLOAD)
            {
                // プリインストールフォントの場合
                File expansionFontFile = new File(DirectoryUtil.getExpansionFilesDir(),
                        DirectoryUtil.getExpansionFileName(
                                Application.getContext(),
                                fontInfo.getFontType() == FontInformation.FontType.PREINSTALL_MINCHO )
                );
                mainFont.setPath(expansionFontFile.getAbsolutePath());
            }else
            {
                // Downloaded fonts are resolved against the fonts directory that isPrivateFont()
                // selects.
                mainFont.setPath((new File(DirectoryUtil.getFontsDir(fontInfo.isPrivateFont()), fontInfo.getPath())).getAbsolutePath());
            }
        }
        return mainFont;
    }

    /**
     * HBFontインスタンスを生成します。
     *
     * @return HBFont ボールドフォント
     */
    public static HBFont prepareBoldFont()
    {
        if (HyBookDefine.FONT_LIST.isEmpty())
        {
            return null;
        }
        HBFont boldFont = new HBFont();
        // Uses the first sans-serif entry, resolved by the same path rules as prepareFont. If no
        // entry is sans-serif, an HBFont with nothing set is returned rather than null.
        for (FontInformation fontInfo : HyBookDefine.FONT_LIST)
        {
            if (fontInfo.isSansSerif())
            {
                boldFont.setAssets(fontInfo.isAssets());
                boldFont.setFamilyName(fontInfo.getFamilyName());
                boldFont.setEncrypted(fontInfo.isEncrypted());
                if (fontInfo.isAssets())
                {
                    File destFontFile = new File(DirectoryUtil.getFontsDir(fontInfo.isPrivateFont()), fontInfo.getFamilyName());
                    if (fontInfo.isEncrypted() && destFontFile.exists())
                    {
                        boldFont.setAssets(false);
                        boldFont.setPath(destFontFile.getAbsolutePath());
                    } else
                    {
                        boldFont.setPath(fontInfo.getPath());
                    }
                } else
                {
                    if(fontInfo.getFontType() != FontInformation.FontType.DOWNLOAD)
                    {
                        // プリインストールフォントの場合
                        File expansionFontFile = new File(DirectoryUtil.getExpansionFilesDir(),
                                DirectoryUtil.getExpansionFileName(
                                        Application.getContext(),
                                        fontInfo.getFontType() == FontInformation.FontType.PREINSTALL_MINCHO)
                        );
                        boldFont.setPath(expansionFontFile.getAbsolutePath());
                    }else
                    {
                        boldFont.setPath((new File(DirectoryUtil.getFontsDir(fontInfo.isPrivateFont()), fontInfo.getPath())).getAbsolutePath());
                    }
                }
                // Stops at the first sans-serif match, so later sans-serif entries are never used.
                break;
            }
        }
        return boldFont;
    }
}
