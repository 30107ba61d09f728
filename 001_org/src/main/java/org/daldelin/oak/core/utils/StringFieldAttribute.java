/*
 * Holds one string field value and checks it against a required-value rule, a character-type bit
 * mask and a byte-length range, then reports the first failure to the field's handler. `setValue`
 * stores the text, trimming it while the trim flag is on. `validate` asks `internalValidate` for a
 * single error code, which checks null or empty first, then character types, then byte length. It
 * then turns that code into a callback on the inherited handler. The number and date formatters
 * work on the stored value as it is and do not validate it first. The byte length depends on the
 * encoding, which is read from a system property when the object is built.
 */
package org.daldelin.oak.core.utils;

import org.daldelin.oak.core.utils.text.DateFormat;
import org.daldelin.oak.core.utils.text.NumberFormat;
import org.daldelin.oak.core.utils.text.StringFormat;

public class StringFieldAttribute extends FieldAttribute {

    /**
     * Used when the `KEY_ENCODING` system property is not set; the encoding only affects how
     * `valueByteSize` counts bytes.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    
    /**
     * データ長の計数に用いる文字コードを指定するプロパティ・キーです。
     *
     * キーが指定されていないときは，DEFAULT_ENCODING を設定します。
     */
    public static final String KEY_ENCODING
            = "oak.EncodingForStringFieldLengthCount";

    /**
     * <p>文字種として 任意 を指定します。</p>
     *
     * <p>文字種をチェックしません。</p>
     *
     * @see #setCharacterType
     */
    public static final int TYPE_ANY = 0;

    /**
     * 文字種として 英字 (大文字・小文字) を指定します。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_ALPHABET = 1;

    /**
     * 文字種として 数字 を指定します。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_NUMERIC = 2;

    /**
     * 文字種として 英数字 を指定します。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_ALPHABET_NUMERIC = 3;

    /**
     * 文字種として 半角カナ を指定します。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_KANA = 4;

    /**
     * 文字種として 英数字，および半角カナを選択したのと同じ
     * 意味です。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_ANK = 7;

    /**
     * 文字種として JISコード または Shift_JIS の 2バイトコードを
     * 指定します。つまり，ひらがな，カタカナ，全角記号等すべての 2
     * バイトのコードを含みます。半角カナ，および半角の英数字と記号は
     * 含みません。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_SJIS = 8;

    /**
     * 文字種として 記号を指定します。<code>isLetter()</code>，
     * <code>isDigit()</code> のいずれにも該当しない 1バイト文字が
     * これに当たります。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_SYMBOL = 16;

    /**
     * 文字種として ASCII コード (英数字，記号) を指定します。
     *
     * @see #setCharacterType
     */
    public static final int TYPE_ASCII = TYPE_ALPHABET_NUMERIC | TYPE_SYMBOL;

    /**
     * Codes returned by `internalValidate` and mapped to handler callbacks in `validate`;
     * `ERROR_NONE` is the only code that means the value passed.
     */
    protected static final int ERROR_NONE = 0;
    protected static final int ERROR_NULL_VALUE = 1;
    protected static final int ERROR_INVALID_CHARACTER_TYPE = 2;
    protected static final int ERROR_TOO_SHORT = 3;
    protected static final int ERROR_TOO_LONG = 4;

    /**
     * Bit mask that is ANDed with the single bit `getType` returns for each character; the default
     * `TYPE_ANY` turns the character check off.
     */
    protected int characterType = TYPE_ANY;
    /**
     * The limit methods keep `minLength` no greater than `maxLength`; the defaults 0 and
     * `Integer.MAX_VALUE` mean the range is open, and the range is only checked while
     * `limitLength` is true.
     */
    protected boolean limitLength = false;
    protected int minLength = 0;
    protected int maxLength = Integer.MAX_VALUE;

    /**
     * フィールドの値を文字列型の静的データとして保持します。
     */
    protected String value;

    protected int byteLength = 0;

    /**
     * Charset name used only when counting the value's length in bytes; both constructors set it
     * from a system property.
     */
    protected String encoding;

    /**
     * This is a flag for trimming currently set String value when it should be
     * reset.
     * <p>
     * Default behavior is "auto-trim".
     */
    protected boolean trimValue = true;

    public StringFieldAttribute() {
        super();

        this.value = null;

        // The property is read each time an object is built, so changing it later affects only
        // objects created after the change.
        this.setEncoding(
            System.getProperty(KEY_ENCODING, DEFAULT_ENCODING));
    }

    public StringFieldAttribute(String value) {
        super();

        // Field initializers have already run, so `trimValue` is true here and the starting value
        // is always trimmed.
        this.setValue(value);

        this.setEncoding(
            System.getProperty(KEY_ENCODING, DEFAULT_ENCODING));
    }

    /**
     * フィールドの文字種を設定します。
     */
    public void setCharacterType(int type) {
        this.characterType = type;
    }

    /**
     * フィールドの文字種を返します。
     *
     * @see #TYPE_ANY
     * @see #TYPE_ALPHABET
     * @see #TYPE_NUMERIC
     * @see #TYPE_ALPHABET_NUMERIC
     * @see #TYPE_KANA
     * @see #TYPE_ANK
     * @see #TYPE_SJIS
     * @see #TYPE_SYMBOL
     */
    public int getCharacterType() {
        return this.characterType;
    }

    /**
     * フィールドの値の長さを制限中であるか否かを返します。
     */
    public boolean isLimitLength() {
        return this.limitLength;
    }

    /**
     * フィールドの値に設定可能な最短長を返します。
     */
    public int getMinLength() {
        return this.minLength;
    }

    /**
     * フィールドの値に設定可能な最長を返します。
     */
    public int getMaxLength() {
        return this.maxLength;
    }

    /**
     * フィールドに値を設定します。
     *
     * このメソッドではフィールド値の検証は行いません。任意の
     * 文字列を設定可能です。
     *
     * <p>If trimming is activated, then this input string will be trimmed.<br>
     * {@link #setTrim(boolean)}</p>
     */
    public void setValue(String value) {
        // The flag is read when the value is set, so turning trim on later does not re-trim a
        // stored value; with trim on, "  ab " is stored as "ab".
        if (value != null && trimValue) {
            this.value = value.trim();
        } else {
            this.value = value;
        }
    }

    /**
     * フィールドの値を取得します。
     *
     * 検証の対象となるのでこのメソッドで返される値は検証される
     * べきです。
     */
    public String getValue() {
        return this.value;
    }

    /**
     * エンコーディングを設定します。
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * エンコーディングを取得します。
     */
    public String getEncoding() {
        return this.encoding;
    }

    /**
     * フィールド値の長さ制限を行います。
     */
    public void limitLength(int min, int max) {
        // Equal bounds are allowed and fix the length; `limitLength(4, 4)` accepts only values of
        // exactly 4 bytes.
        if (max < min) {
            throw new IllegalArgumentException();
        }

        this.minLength = min;
        this.maxLength = max;

        this.limitLength = true;
    }

    /**
     * フィールド値の最短長制限を行います。
     */
    public void limitMinLength(int min) {
        // Compared with the current maximum, so to move both bounds above the old maximum, call
        // `limitMaxLength` first; with a range of 0..5, `limitMinLength(8)` throws.
        if (this.maxLength < min) {
            throw new IllegalArgumentException();
        }

        this.minLength = min;

        this.limitLength = true;
    }

    /**
     * フィールド値の最長長制限を行います。
     */
    public void limitMaxLength(int max) {
        // Compared with the current minimum, so lowering both bounds below the old minimum needs
        // `limitMinLength` to be called first.
        if (max < this.minLength) {
            throw new IllegalArgumentException();
        }

        this.maxLength = max;

        this.limitLength = true;
    }

    /**
     * フィールド値の長さ制限を解除します。
     */
    public void unlimitLength() {
        // Restores the defaults, so later validation skips the byte-length checks entirely.
        this.minLength = 0;
        this.maxLength = Integer.MAX_VALUE;

        this.limitLength = false;
    }

    /**
     * This simply sets "trim" flag that affects trimming
     * in {@link #setValue(String)}.
     */
    public void setTrim(boolean trim) {
        this.trimValue = trim;
    }

    /**
     * The "trim" flag is returned; the flag that actually affects
     * trimming problem is {@link StringFieldAttribute#trimValue}.
     * <p>
     * The trim-flag controls trimming in {@link StringFieldAttribute#setValue}.
     */
    public boolean isTrim() {
        return this.trimValue;
    }

    /**
     * <p>フィールド値の検証を行います。</p>
     *
     * <p><code>internalValidate()</code> を呼び出します。</p>
     *
     * @return 検証結果が期待通りであった場合に true
     */
    @Override
    public boolean validate() {
        int internalValidate;
        // `internalValidate` runs once and its code is reused below; on success the handler is
        // never called.
        if ((internalValidate = internalValidate()) == ERROR_NONE) {
            return true;
        }

        InvalidFieldValueHandler invalidFieldValueHandler;
        // With no handler set, a failed value just returns false and nothing is reported.
        if ((invalidFieldValueHandler = this.getInvalidFieldValueHandler())
                != null) {


            // The null-value error goes to the base callback `nullValue()`, whatever the handler's
            // concrete type.
            if (internalValidate == ERROR_NULL_VALUE) {
                invalidFieldValueHandler.nullValue();
            }
            else if (invalidFieldValueHandler
                            instanceof InvalidStringFieldValueHandler) {

                // The string-specific callbacks are only reached when the handler is an
                // `InvalidStringFieldValueHandler`; the default branch catches any code not
                // listed.
                switch (internalValidate) {
                case ERROR_INVALID_CHARACTER_TYPE:
                    ((InvalidStringFieldValueHandler)invalidFieldValueHandler)
                        .invalidCharacterType();
                    break;

                case ERROR_TOO_SHORT:
                    ((InvalidStringFieldValueHandler)invalidFieldValueHandler)
                        .tooShort();
                    break;

                case ERROR_TOO_LONG:
                    ((InvalidStringFieldValueHandler)invalidFieldValueHandler)
                        .tooLong();
                    break;

                default:
                    invalidFieldValueHandler.invalidValue();
                    break;
                }
            }
            else {
                // A handler that is not string-specific gets `invalidValue()` for a character-type
                // or length error alike.
                invalidFieldValueHandler.invalidValue();
            }
        }

        return false;
    }

    /**
     * <p>フィールドの値を数値と見て整形します。</p>
     *
     * <p>整形結果を文字列型で出力します。
     * 実装の詳細は <code>NumberFormat</code> クラスを参照して
     * ください。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.text.NumberFormat
     */
    public String formatNumber() {
        // Passes the value exactly as stored, without validating it, so a value that fails
        // validation is still formatted.
        return NumberFormat.format(this.value);
    }

    /**
     * <p>フィールドの値を数値と見て整形します。</p>
     *
     * <p>整形結果を文字列型で出力します。
     * 実装の詳細は <code>NumberFormat</code> クラスを参照して
     * ください。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.text.NumberFormat
     */
    public String formatNumber(String newLine) {
        return NumberFormat.format(this.value, newLine);
    }

    /**
     * <p>フィールドの値を数値と見て整形します。</p>
     *
     * <p>整形結果を文字列型で出力します。
     * 実装の詳細は <code>NumberFormat</code> クラスを参照して
     * ください。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.text.NumberFormat
     */
    public String formatNumber(String newLine, int integerSize) {
        return NumberFormat.format(this.value, newLine, integerSize);
    }

    /**
     * <p>フィールドの値を数値と見て整形します。</p>
     *
     * <p>整形結果を文字列型で出力します。
     * 実装の詳細は <code>NumberFormat</code> クラスを参照して
     * ください。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.text.NumberFormat
     */
    public String formatNumber(String newLine,
                               int integerSize, int fractionSize) {
        return NumberFormat.format(
            this.value, newLine, integerSize, fractionSize);
    }

    /**
     * <p>フィールドの値を数値と見て整形します。</p>
     *
     * <p>整形結果を文字列型で出力します。
     * 実装の詳細は <code>NumberFormat</code> クラスを参照して
     * ください。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.text.NumberFormat
     */
    public String formatNumber(String newLine, int integerSize,
                               String emphasizeAt) {
        return NumberFormat.format(
            this.value, newLine, integerSize, -1, emphasizeAt);
    }

    /**
     * <p>フィールドの値を数値と見て整形します。</p>
     *
     * <p>整形結果を文字列型で出力します。
     * 実装の詳細は <code>NumberFormat</code> クラスを参照して
     * ください。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.text.NumberFormat
     */
    public String formatNumber(String newLine, int integerSize,
                               int fractionSize, String emphasizeAt) {
        return NumberFormat.format(this.value, newLine, integerSize,
                                   fractionSize, emphasizeAt);
    }

    /**
     * <p>フィールドの値を西暦８桁からなる日付複合文字列と見て整形します。</p>
     *
     * <p><code>DateContainer</code> クラスを通して日付に変換し，
     * <code>DateFormat</code> クラスに渡されます。
     * 検証に引っかかる場合，<code>BadDateException</code> が生じること
     * があります。</p>
     *
     * <p>検証に引っかかったり日付として変換不能である場合は，
     * フィールド値からタグ文字列をエスケース無しモードで生成した
     * ものを返します。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.DateContainer
     * @see org.daldelin.oak.core.utils.text.DateFormat
     * @see org.daldelin.oak.core.utils.text.StringFormat#replaceTag
     */
    public String formatDate() {
        // Only a value of exactly 8 characters is parsed as a date; anything else, including null,
        // goes through `replaceTag` unformatted.
        if (this.value == null
                || this.value.length() != 8) {

            return StringFormat.replaceTag(this.value);
        }

        // Characters 0 to 3 become the year, 4 and 5 the month, and 6 and 7 the day.
        DateContainer date = new DateContainer();
        date.setYear(this.value.substring(0, 4));
        date.setMonth(this.value.substring(4, 6));
        date.setDay(this.value.substring(6, 8));

        try {
            // A null date, a non-numeric part (`NumberFormatException`) and a rejected date
            // (`BadDateException`) all fall back to the same `replaceTag` output.
            if (date.getDate() == null) {
                return StringFormat.replaceTag(this.value);
            }
        }
        catch (NumberFormatException e) {
            return StringFormat.replaceTag(this.value);
        }
        catch (BadDateException e) {
            return StringFormat.replaceTag(this.value);
        }

        return DateFormat.format(date);
    }

    /**
     * <p>フィールドの値を西暦８桁からなる日付複合文字列と見て整形します。</p>
     *
     * <p><code>DateContainer</code> クラスを通して日付に変換し，
     * <code>DateFormat</code> クラスに渡されます。
     * 検証に引っかかる場合，<code>BadDateException</code> が生じること
     * があります。</p>
     *
     * <p>検証に引っかかったり日付として変換不能である場合は，
     * フィールド値からタグ文字列をエスケース無しモードで生成した
     * ものを返します。</p>
     *
     * @return 整形結果となる文字列
     * @see org.daldelin.oak.core.utils.DateContainer
     * @see org.daldelin.oak.core.utils.text.DateFormat
     * @see org.daldelin.oak.core.utils.text.StringFormat#replaceTag
     */
    public String formatDate(String pattern) {
        // Same parsing and fallbacks as `formatDate()`; only the final call differs, by passing
        // `pattern` to `DateFormat`.
        if (this.value == null
                || this.value.length() != 8) {

            return StringFormat.replaceTag(this.value);
        }

        DateContainer date = new DateContainer();
        date.setYear(this.value.substring(0, 4));
        date.setMonth(this.value.substring(4, 6));
        date.setDay(this.value.substring(6, 8));

        try {
            if (date.getDate() == null) {
                return StringFormat.replaceTag(this.value);
            }
        }
        catch (NumberFormatException e) {
            return StringFormat.replaceTag(this.value);
        }
        catch (BadDateException e) {
            return StringFormat.replaceTag(this.value);
        }

        return DateFormat.format(date, pattern);
    }

    /**
     * <p>フィールドの値をそのままの形で文字列表現として
     * 出力します。</p>
     */
    @Override
    public String toString() {
        // No number or date formatting is applied; the raw value only goes through `replaceTag`.
        return StringFormat.replaceTag(this.value);
    }

    /**
     * <p>フィールド値を検証します。</p>
     *
     * @return 検証結果
     */
    protected int internalValidate() {
        // An empty string counts as having no value, so a field that is not required passes with
        // null or "" and skips the type and length checks.
        if (!this.isNotNullValue()) {
            if (this.isNotNull()) {
                return ERROR_NULL_VALUE;
            }
        }
        else {
            // The character type is checked before length, so a value that breaks both rules
            // reports `ERROR_INVALID_CHARACTER_TYPE`.
            if (!this.isValidCharacterType()) {
                return ERROR_INVALID_CHARACTER_TYPE;
            }

            if (this.isLimitLength()) {
                int byteSize;
                // Length is counted in bytes of the encoding, not in characters: "あい" is 6 bytes
                // in UTF-8 and fails a maximum of 4, but is 4 bytes in MS932 and passes.
                if ((byteSize = this.valueByteSize())
                        < this.getMinLength()) {
                    return ERROR_TOO_SHORT;
                }

                if (byteSize  > this.getMaxLength()) {
                    return ERROR_TOO_LONG;
                }
            }
        }

        return ERROR_NONE;
    }

    /**
     * <p>文字種類のチェックをします。</p>
     */
    protected boolean isValidCharacterType() {
        int characterType;
        // `TYPE_ANY` (0) skips the check; any other value is a mask of allowed types.
        if ((characterType = this.getCharacterType())
                == StringFieldAttribute.TYPE_ANY) {
            return true;
        }

        // A null or empty value has no characters to check, so it passes here.
        if (!this.isNotNullValue()) {
            return true;
        }

        int valueLength = this.value.length();
        for (int i = 0; i < valueLength; i++) {
            // With a mask of `TYPE_ALPHABET_NUMERIC` (3), '5' gives `TYPE_NUMERIC` (2), and 2 & 3
            // is not 0, so it passes; '-' gives `TYPE_SYMBOL` (16), and 16 & 3 is 0, so it fails.
            if ((this.getType(this.value.charAt(i)) & characterType) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * <p>1文字の文字種を判定します。</p>
     */
    protected int getType(char value) {
        byte[] bytes;
        try {
            // Characters are always classified by their MS932 bytes, whatever the `encoding` field
            // says; if MS932 is not available, `TYPE_ANY` (0) is returned, and that fails every
            // mask except `TYPE_ANY`.
            bytes = new Character(value).toString().getBytes("MS932");
        }
        catch (java.io.UnsupportedEncodingException e) {
            return TYPE_ANY;
        }

        // The two-byte test comes first, so full-width letters and digits count as `TYPE_SJIS`,
        // not `TYPE_ALPHABET` or `TYPE_NUMERIC`.
        if (bytes.length == 2) {
            return TYPE_SJIS;
        }

        int type = Character.getType(value);
        // Half-width katakana fall in the `OTHER_LETTER` or `MODIFIER_LETTER` categories; this
        // test must come before `isLetter`, which is also true for them.
        if (type == Character.OTHER_LETTER
                || type == Character.MODIFIER_LETTER) {

            return TYPE_KANA;
        }

        if (Character.isDigit(value)) {
            return TYPE_NUMERIC;
        }

        if (Character.isLetter(value)) {
            return TYPE_ALPHABET;
        }

        // Any remaining one-byte character, including a space, is classed as `TYPE_SYMBOL`.
        return TYPE_SYMBOL;
    }

    /**
     * <p>フィールド値のバイトデータ長を取得します。</p>
     */
    protected int valueByteSize() {
        int size = 0;

        // A null value counts as 0 bytes, and an unknown encoding name also leaves the size at 0,
        // so with a positive minimum such a value reports `ERROR_TOO_SHORT`.
        if (this.value != null) {
            try {
                size = this.value
                            .getBytes(this.getEncoding()).length;
            }
            catch (java.io.UnsupportedEncodingException e) {
            }
        }

        return size;
    }

    /**
     * <p>有効なフィールド値を持っていることを確認します。</p>
     */
    protected boolean isNotNullValue() {
        // A value of "" is treated the same as null for the required-value check and the character
        // check.
        if (this.value != null && this.value.length() > 0) {
            return true;
        }

        return false;
    }
}
