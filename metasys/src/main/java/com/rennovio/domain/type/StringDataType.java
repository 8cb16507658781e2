/*
 * Wraps a string-valued domain data element as an editable data type, enforcing length limits and
 * per-category character rules before a value is stored. setDataInternal checks the text with the
 * private isValid. It then either stores the text in the domain string (nil for an empty optional
 * value) or keeps it in invalidString while clearing the domain value, and finally updates the
 * modified flag and prop mapping. The public isValid reads that same state back, so a rejected
 * entry keeps the type invalid until a valid string replaces it. getValidLength supplies the limit
 * used by both validation and the tooltip.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;
import com.rennovio.framework.util.DataTypeUtilities;

import java.util.Hashtable;

public class StringDataType extends AbstractDataType {
    /**
     * Upper bound used when neither categories 34 and 74 nor a string prop size set a different
     * limit; see getValidLength.
     */
    private final static int VALID_STRING_LENGTH = 32767;

    private final static int VALID_TEXT_BLOCK_STRING_LENGTH = 16000;

    private final static int MAX_ALARM_VALUES_TEXT_LENGTH = 255;

    /**
     * Holds the last entry that failed validation so getData can show it back; null whenever the
     * domain string holds the current value.
     */
    private String invalidString = null;

    public StringDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
        super(data, pidRedirectTable);
        // For categories 28 and 62 the stored value becomes the default, because getData masks
        // these values and setDataInternal compares raw input against this default instead.
        if (getCategory() == 28 || getCategory() == 62) {
            this.setDefaultData(this.getDomainData().getString().getString());
        }
        // The tooltip appends the numeric limit as computed at construction, from the category or
        // the string prop size.
        setToolTipText(LangStringResources.getString("string.tooltiptext") + this.getValidLength());
    }

    boolean validateDataType(Data data) {
        if (data.getString() == null) {
            return false;
        }
        return true;
    }

    String getDataTypeDescription() {
        return "string type";
    }


    /**
     * Checks run in order: a duplicate is always invalid, then a held rejected entry, then a nil
     * value (valid only when optional), then the stored text through the private check; each
     * result passes through checkForValidityChange.
     */
    public boolean isValid() {
        if (isDuplicate()) {
            return false;
        }

        if (invalidString != null) {
            return checkForValidityChange(false);
        }

        if (this.getDomainData().getString().isNil()) {
            return checkForValidityChange(!this.isValueRequired());
        } else {
            return checkForValidityChange(isValid(this.getDomainData().getString().getString()));
        }
    }

    /**
     * Applies the category rule first and then the length limit; an exactly empty string passes at
     * once when no value is required, before any category rule runs.
     */
    private boolean isValid(String data) {

        if (!this.isValueRequired() && data.equals("")) {
            return true;
        }

        switch (this.getCategory()) {

        // Rejects empty text and any of the characters @ ? * # ' [ ].
        case 11:
            if (data.length() < 1) {
                return false;
            }
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) == '@' || data.charAt(i) == '?' || data.charAt(i) == '*' || data.charAt(i) == '#' || data.charAt(i) == '\''
                        || data.charAt(i) == '[' || data.charAt(i) == ']') {
                    return false;
                }
            }
            break;
        case 24:

            // Letters and digits are allowed, and a hyphen only when it is not the first or last
            // character: "a--b" passes, "-ab" and "a_b" fail. The limit is 15 unless a string prop
            // size overrides it.
            if (data.length() > this.getValidLength()) {
                // string too long
                return false;
            }
            else
            {
            for (int i = 0; i < data.length(); i++) {
                if (!Character.isLetterOrDigit(data.charAt(i))) {
                    if (i == 0 || i == (data.length() - 1) || data.charAt(i) != '-') {
                        return false;
                    }
                }
            }
            }
            break;
        case 27:
            // Only digits, the letters T, P and W, parentheses, hyphen, @, space, comma and plus
            // are accepted; an empty string passes here.
            for (int i = 0; i < data.length(); i++) {
                if (!Character.isDigit(data.charAt(i)) && data.charAt(i) != 'T' && data.charAt(i) != 'P' && data.charAt(i) != 'W' && data.charAt(i) != '(' && data.charAt(i) != ')'
                        && data.charAt(i) != '-' && data.charAt(i) != '@' && data.charAt(i) != ' ' && data.charAt(i) != ',' && data.charAt(i) != '+') {
                    return false;
                }

            }
            break;
        case 29:
            if (!DataTypeUtilities.validateEmailAddress(data)) {
                return false;
            }
            break;
        case 32:
            // Whitespace-only text is rejected.
            if (data.trim().length() <= 0) {
                return false;
            }
            break;
        case 41:
        	if (data.trim().length() <= 0) 
        	{
                return false;
            }
        	break;
        case 49:
            if (data.length() < 1 || !DataTypeUtilities.validateMultiEmailAddress(data)) 
            {
                return false;
            }
        	break;
            case 73:
        	// Whitespace-only input is rejected only when a value is required; an optional,
        	// exactly empty string already passed above.
        	if (isValueRequired() && data.trim().isEmpty()) 
        	{
        		return false;
        	}
        	break;
        case 99:
        	// a name that is not a fully qualified reference may not contain reference separators
        	if (!FullyQualifiedReference.isFullyQualifiedReference(data)) {
				// For example "a.b" fails unless FullyQualifiedReference accepts the whole text as
				// a reference.
				if (data.contains(".") || data.contains(":") || data.contains("/")) 
				{
					return false;
				}
			}
        	break;
        case 103:
            if (data.trim().length() <= 0) {
                return false;
            }
            break;
        default:
            break;
        }

        // max string length exceeded
        if (data.length() > this.getValidLength()) {
            // string too long
            return false;
        }

        return true;
    }

    public String getData() {
        // Categories 28 and 62 always report a fixed mask, whatever is stored.
        if (getCategory() == 28 || getCategory() == 62) {
            return "**********";
        }
        // A rejected entry is shown in place of the cleared domain value so the user sees what was
        // typed.
        if (getInvalidString() != null) {
            return getInvalidString();
        }
        if (this.getDomainData().getString().isNil()) {
            return "";
        } else {
            return this.getDomainData().getString().getString();
        }
    }

    public boolean setDataInternal(String data) {
        // Text over the limit is refused outright: nothing is stored and false is returned. Text
        // failing other rules is kept as the invalid string and true is returned.
        if (data.length() > this.getValidLength()) {
            return false;
        }

        if (!isValid(data)) {
            setInvalidString(data);
            // Clearing the domain value keeps rejected text out of the domain data, while isValid
            // keeps reporting false through invalidString.
            this.getDomainData().getString().setString(null);
            this.updatePropMapping();
            return true;
        }

        setInvalidString(null);
        // An optional empty value is stored as nil, which getData then reports as "".
        if (!this.isValueRequired() && data.equals("")) {
            this.getDomainData().getString().setNil(true);
        } else {
            this.getDomainData().getString().setString(data);
        }
        // do we change the modification state of this type?
        if (getCategory() == 28 || getCategory() == 62) {
            // getData would return the mask here, so the raw input is compared with the default
            // captured in the constructor.
            if (this.getDefaultData().equals(data)) {
                this.setModified(false);
            } else {
                this.setModified(true);
            }
        } else {
            // Other categories compare the displayed value; for example an optional empty input
            // with a default of "" leaves the type unmodified.
            if (this.getData().equals(this.getDefaultData()) == true) {
                this.setModified(false);
            } else {
                this.setModified(true);
            }
        }
        this.updatePropMapping();
        return true;
    }

    public String getProp() {
        return "";
    }

    public Object getDomainObject() {
        return this.getDomainData();
    }

    private void setInvalidString(String data) {
        this.invalidString = data;
    }

    private String getInvalidString() {
        return invalidString;
    }
    /**
     * get valid length
     * 
     * @return int
     */
    public int getValidLength() {
        //length of text block type is 16k
        if (getCategory() == 34) {
            return VALID_TEXT_BLOCK_STRING_LENGTH;
        } else if (getCategory() == 74) {
            return MAX_ALARM_VALUES_TEXT_LENGTH;
        } else if (this.getDomainData().getUniqueProp() != null && this.getDomainData().getUniqueProp().getStringProp() != null
                && this.getDomainData().getUniqueProp().getStringProp().getSize() != null) {
            return this.getDomainData().getUniqueProp().getStringProp().getSize();
        } else if (getCategory() == 24) {
            return 15;
        }else{
            // without a size in the string prop the default string length applies
            return VALID_STRING_LENGTH;
        }
    }

    /**
     * Returns true only for the listed categories.
     */
    protected boolean allowCategory(int category) {
        switch (category) {
        case 11:
        case 24:
        case 27:
        case 28:
        case 29:
        case 32:
        case 34:
        case 41:
        case 42:
        case 49:
        case 62:
        case 73:
        case 74:
        case 79:
        case 83:
        case 99:
        case 102:
        case 103:
        	return true;
        default:
            return false;

        }
    }

    public boolean isWritable() {
        // Category 83 is never writable, whatever the superclass reports.
        if (getCategory() == 83) {
            return false;
        }
        return super.isWritable();
    }

    @Override
    public int compareTo(DataType dataType) {
        // compare reliabilty first
        int rval = compareReliability(dataType);
        if (rval == 0) {
            // against a numeric type an empty string sorts first and any other string last, else compare values
            if (dataType instanceof NumericDataType) {
                String data = getData();
                // With equal reliability, a null or empty value gives -1 so it sorts before the
                // numeric type; any other text gives 1.
                if (data == null || data.length() < 1) {
                    rval = -1;
                } else {
                    rval = 1;
                }
            }
            else
            {
                rval = super.compareTo(dataType);
            }
        }
        return rval;
    }

}
