/*
 * Holds purchase values parsed from a URL query string: item ids, total price, points, a purchase
 * session id, a preorder flag and a list of gift cards. parseUrlParam fills the fields from the
 * text after the first '?', and the getters and setters expose them. The list fields stay null
 * until a matching key is parsed or a setter supplies them, and the numbers default to 0.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import java.util.ArrayList;

public class FletsParam {
    /**
     * One gift card's number, PIN and points, assembled by parseUrlParam from parallel query keys;
     * as an inner class it is created from a FletsParam instance.
     */
    public class GiftInfo {
        private String cardNumber;
        private String cardPin;
        private int cardPoints;

        public String getCardNumber() {
            return cardNumber;
        }

        public String getCardPin() {
            return cardPin;
        }

        public int getCardPoints() {
            return cardPoints;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }
        public void setCardPin(String cardPin) {
            this.cardPin = cardPin;
        }
        public void setCardPoints(int cardPoints) {
            this.cardPoints = cardPoints;
        }
    }

    private String preorderFlag;
    /**
     * Null until at least one giftCardNumber is parsed or the setter is used.
     */
    private ArrayList<GiftInfo> giftInfoArray;
    /**
     * Null until an itemId is parsed; repeated itemId keys are appended in order.
     */
    private ArrayList<String> itemIds;
    private int point;
    private String purchaseSessionId;
    private int totalPrice;

    /**
     * URLのクエリパラメータを解析する
     */
    public void parseUrlParam(String urlStr) {
        // Splits on '?': anything after a second '?' is ignored, and a URL without a query leaves
        // every field unchanged.
        String[] query = urlStr.split("\\?");
        if (query.length < 2) {
            return;
        }
        // Values are not URL-decoded. A pair keeps only the text between its first and second '='
        // ("k=a=b" gives "a"), and a pair with no value, such as "k=", is skipped.
        String[] params = query[1].split("&");
        ArrayList<String> cardNumArray = new ArrayList<>();
        ArrayList<String> cardPinArray = new ArrayList<>();
        ArrayList<Integer> cardPointsArray = new ArrayList<>();

        // Calling this again appends to the existing item and gift lists instead of replacing
        // them.
        for ( int i = 0; i < params.length; i++ ) {
            String[] str = params[i].split("=");
            if (str.length < 2) {
                continue;
            }
            String key = str[0];
            String value = str[1];
            if ( key.equals("itemId") ) {
                if (itemIds == null) {
                    itemIds = new ArrayList<>();
                }
                itemIds.add(value);
            } else if (key.equals("totalPrice")) {
                // Integer.valueOf throws NumberFormatException on a non-numeric value, which ends
                // parsing and keeps the fields set so far; the same holds for point and
                // giftCardPoints.
                totalPrice = Integer.valueOf(value);
            } else if (key.equals("point")) {
                point = Integer.valueOf(value);
            } else if (key.equals("giftCardNumber")) {
                // Gift card keys go into three parallel lists, which are paired by position below.
                cardNumArray.add(value);
            } else if (key.equals("giftCardPin")) {
                cardPinArray.add(value);
            } else if (key.equals("giftCardPoints")) {
                cardPointsArray.add(Integer.valueOf(value));
            } else if (key.equals("purchaseSessionId")) {
                purchaseSessionId = value;
            } else if (key.equals("preorderFlag")) {
                preorderFlag = value;
            }
        }

        /*
         * 相関関係のあるgift情報を入力されているものについて保持する
         */
        int count = cardNumArray.size();
        // One GiftInfo per card number, with a PIN or points attached only if that list has an
        // entry at the same index. For example, two numbers, one PIN and no points give (n1, p1,
        // 0) and (n2, null, 0); PINs or points without a number are dropped.
        for ( int i = 0; i < count; i++ ) {
            GiftInfo giftInfo = new GiftInfo();
            giftInfo.setCardNumber(cardNumArray.get(i));
            if ( cardPinArray.size() > i ) {
                giftInfo.setCardPin(cardPinArray.get(i));
            }
            if ( cardPointsArray.size() > i ) {
                giftInfo.setCardPoints(cardPointsArray.get(i));
            }
            if (giftInfoArray == null) {
                giftInfoArray = new ArrayList<>();
            }
            giftInfoArray.add(giftInfo);
        }
    }

    public String getFletsPreorderFlag() {
        return preorderFlag;
    }

    public ArrayList<GiftInfo> getGiftInfoArray() {
        return giftInfoArray;
    }

    public ArrayList<String> getItemIds() {
        return itemIds;
    }

    public int getPoint() {
        return point;
    }

    public String getPurchaseSessionId() {
        return purchaseSessionId;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setFletsPreorderFlag(String preorderFlag) {
        this.preorderFlag = preorderFlag;
    }

    public void setGiftInfoArray(ArrayList<GiftInfo> giftInfoArray) {
        this.giftInfoArray = giftInfoArray;
    }

    public void setItemIds(ArrayList<String> itemIds) {
        this.itemIds = itemIds;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPurchaseSessionId(String purchaseSessionId) {
        this.purchaseSessionId = purchaseSessionId;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }
}
