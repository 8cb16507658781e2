package com.rennovio.metasys.command;

/**
 * 
 * Enum of features corresponding to bit mask value
 * 
 */
public enum Features {
  
  ActiveDirectoryCapability(Bits.B0.getValue()),
  
  RadiusCapability(Bits.B1.getValue());
    
  private final long value;
  public long getValue() { return value; }

  Features(long value) {
      this.value = value;
  }

  /**
   * Returns true if any of the value of the bit mask passed equals to the value of the featureSet
   * @param bitMask
   * @param featureSet
   * @return boolean
   */
  public static boolean Any(long bitMask, Features ... featureSet) {
      for (Features optionSet : featureSet) {
          if ((bitMask & optionSet.getValue()) != 0) return true;
      }
      return false;
  }

  /**
   * Returns true if all of the value of the both bit mask and featureSet matches
   * @param bitMask
   * @param options
   * @return boolean
   */
  public static boolean All(long bitMask, Features ... options) {
      for (Features optionSet : options) {
          if ((bitMask & optionSet.getValue()) == 0) return false;
      }
      return true;
  }

  /**
   * Returns true if both the bitmask passed should be exactly same as the value of features 
   * @param value
   * @param features
   * @return boolean
   */
  public static boolean Only(long value, Features ... features) {
      long bitMask = 0;
      for (Features optionSet : features) {
          bitMask |= optionSet.getValue();
      }
      return value == bitMask;
  }

  /**
   * Returns output by ORing all the features together
   * @param features
   * @return long
   */
  public static long Or(Features ... features) {
      long bitMask = 0;
      for (Features optionSet : features) {
          bitMask |= optionSet.getValue();
      }
      return bitMask;
  }
  
  enum Bits {
    B0(1),
    B1(2);
    
    private final long value;
    public long getValue() { return value; }
    
    Bits (long value) {
      this.value = value;
    } 
    }
  }
