package com.zendedex.drawdown;

import java.io.Serializable;

/**
 *<html>
 *A class for storing parameters of aquifers that can used to calculate drawdown.<br>
 *The used symbols are as follows:
 *<blockquote>
 *<table border=0>
 *<tr><td>T</td><td>= Transmisivity or kb</td><td>[L<sup>2</sup>/T]</td></tr>
 *<tr><td>S<sub>a</sub></td><td>= the storatvity of an aquifer</td><td>[dimensionless]</td></tr>
 *<tr><td>b</td><td>= the thickness of an aquifer</td><td>[L]</td></tr>
 *<tr><td>b'</td><td>= the thickness of a semipervious (leaky) layer</td><td>[L]</td></tr>
 *<tr><td>K'</td><td>= the hydraulic conductivity of a semipervious (leaky) layer</td><td>[L/T]</td></tr>
 *<tr><td>S'</td><td>= the specific storativity of a semipervious (leaky) layer</td><td>[L<sup>-1</sup></td></tr>
 *<tr><td>D</td><td>= the thickness of aquifer</td><td>[L]</td></tr>
 *<tr><td>K</td><td>= the permeability or intrinsic permeability of the medium</td><td>[L/T]</td></tr>
 *<tr><td>Khor</td><td>= the horizontial hydraulic conductivity if unknown, otherwise K</td><td>[L/T]</td></tr>
 *<tr><td>KVert</td><td>= the vertical hydraulic conductivity of the medium</td><td>[L/T]</td></tr>
 *</table>
 *</blockquote>
 *</html>
 */
public class agnAquiferProperties implements Serializable {
	/**
	 * _T is read only for types other than 3 and 4; those types derive T from _K and _D in get.
	 */
	private double _T, _Sa, _b, _bPrime, _KPrime, _SPrime, _K, _Kh, _Kv, _D;
	private int _type;

	/** Named keys for the aquifer properties fields. */
	public static final int K_UNKNOWN = 0x0, K_T = 0x1, K_SA = 0x02, K_B = 0x03, K_BPRIME = 0x04, K_KPRIME = 0x05, K_SPRIME = 0x06,
							K_K = 0x07, K_KH = 0x08, K_KV = 0x09, K_D = 0x0A;

	/**
	 *Creates a agnAquiferProperties with default values of zero and type 16.
	 */
	public agnAquiferProperties() {
		// Type 16 matches no case in the drawdown switch, so it gets a second well-function
		// parameter of 0.0.
		setProperties(16, 0.0, 0.0, 0.0, 0.0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 *Creates a agnAquiferProperties with type and these two parameters T and Sa.
	 *
	 *@param type the type of aquifer being defined.
	 *@param T the Transmisivity.
	 *@param S the Storage.
	 */
	public agnAquiferProperties(int type, double T, double S) {
		// All other fields are zero. For types 3 and 4, get(K_T) then returns K * D = 0, not the T
		// given here.
		setProperties(type, T, S, 0.0, 0.0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 *Sets the type and aquifer parameters.
	 *
	 *@param type the type of this agnAquiferProperties.
	 *@param T transmisivity or kb.
	 *@param S the storativity S<sub>a</sub>.
	 *@param b the thickness of an aquifer.
	 *@param bPrime the thickness of a semipervious (leaky) layer.
	 *@param KPrime the hydraulic conductivity of a semipervious (leaky) layer.
	 *@param SPrime the specific storativity of a semipervious (leaky) layer.
	 *@param k the permeability or intrinsic permeability of the medium or hydraulic conductivity for unconfined.
	 *@param kh the horizontial hydraulic conductivity if unknown, otherwise k.
	 *@param kv the vertical hydraulic conductivity of the medium.
	 *@param D the thickness of aquifer.
	 */
	public void setProperties(int type, double T, double S, double b, double bPrime, double KPrime, double SPrime,
			double k, double kh, double kv, double D) {
		setType(type);
		set(K_T, T);
		set(K_SA, S);
		set(K_B, b);
		set(K_BPRIME, bPrime);
		set(K_KPRIME, KPrime);
		set(K_SPRIME, SPrime);
		set(K_K, k);
		set(K_KH, kh);
		set(K_KV, kv);
		set(K_D, D);
	}

	/**
	 *
	 *Sets the type for this agnAquiferProperties.
	 *
	 *@param type the type of this agnAquiferProperties.
	 */
	public void setType(int type) {	_type = type; }

	/**
	 * Sets the parameters value for this agnAquiferProperties.<br>
	 *<html>
	 * @param property <html><code>agnAquiferProperties.K_T</code> for T<br>
	 *			<code>agnAquiferProperties.K_SA</code> for S<sub>a</sub><br>
	 *			<code>agnAquiferProperties.K_B</code> for b<br>
	 *			<code>agnAquiferProperties.K_BPRIME</code> for b'<br>
	 *			<code>agnAquiferProperties.K_KPRIME</code> for K'<br>
	 *			<code>agnAquiferProperties.K_SPRIME</code> for S'<br>
	 *			<code>agnAquiferProperties.K_K</code> for K<br>
	 *			<code>agnAquiferProperties.K_KH</code> for K<sub>h</sub><br>
	 *			<code>agnAquiferProperties.K_KV</code> for K<sub>v</sub><br>
	 *			<code>agnAquiferProperties.K_D</code> for D</html><br>
	 *</html>
	 *@param value the value of property.
	 */
	public void set(int property, double value) {
		// Unknown keys, K_UNKNOWN among them, are ignored without error.
		switch (property) {
			case K_T:
				_T = value;
				break;
			case K_SA:
				_Sa = value;
				break;
			case K_B:
				_b = value;
				break;
			case K_BPRIME:
				_bPrime = value;
				break;
			case K_KPRIME:
				_KPrime = value;
				break;
			case K_SPRIME:
				_SPrime = value;
				break;
			case K_K:
				_K = value;
				break;
			case K_KH:
				_Kh = value;
				break;
			case K_KV:
				_Kv = value;
				break;
			case K_D:
				_D = value;
				break;
			default:
				break;
		}
	}

	/**
	 *
	 *Returns the type of this agnAquiferProperties.
	 *
	 *@return the type of this agnAquiferProperties.
	 */
	public int getType() { return _type; }

	/**
	 *
	 *get the value of the property for this agnAquiferProperties.
	 *
	 *@param property <html><code>agnAquiferProperties.K_T</code> for T<br>
	 *			<code>agnAquiferProperties.K_SA</code> for S<sub>a</sub><br>
	 *			<code>agnAquiferProperties.K_B</code> for b<br>
	 *			<code>agnAquiferProperties.K_BPRIME</code> for b'<br>
	 *			<code>agnAquiferProperties.K_KPRIME</code> for K'<br>
	 *			<code>agnAquiferProperties.K_SPRIME</code> for S'<br>
	 *			<code>agnAquiferProperties.K_K</code> for K<br>
	 *			<code>agnAquiferProperties.K_KH</code> for K<sub>h</sub><br>
	 *			<code>agnAquiferProperties.K_KV</code> for K<sub>v</sub><br>
	 *			<code>agnAquiferProperties.K_D</code> for D</html><br>
	 *
	 *@return the value of the property in this agnAquiferProperties, or <code>-1</code> if the property is not valid.
	 */
	public double get(int property) {
		// -1 is returned for an unknown key, and it cannot be told apart from a stored value of
		// -1.
		double value = -1;

		// For types 3 and 4 the stored _T is ignored, so K = 2 and D = 10 give T = 20.
		switch (property) {
			case K_T:
				// types 3 and 4 derive T from K * D
				value = ((_type != 3) && (_type != 4)) ? _T : (_K * _D);
				break;
			case K_SA:
				value = _Sa;
				break;
			case K_B:
				value = _b;
				break;
			case K_BPRIME:
				value = _bPrime;
				break;
			case K_KPRIME:
				value = _KPrime;
				break;
			case K_SPRIME:
				value = _SPrime;
				break;
			case K_K:
				value = _K;
				break;
			case K_KH:
				value = _Kh;
				break;
			case K_KV:
				value = _Kv;
				break;
			case K_D:
				value = _D;
				break;
			default:
				break;
		}

		return value;
	}

	/**
	 *
	 *returns a String representation of this agnAquiferProperties
	 *
	 *@return a String representation of this agnAquiferProperties.
	 */
	public String toString() {
		// Prints the stored _T, which for types 3 and 4 differs from get(K_T).
		return "[" + _type + ", " + _T + ", " + _Sa + ", " + _b + ", " +
			_bPrime + ", " + _KPrime + ", " + _SPrime + ", " +
			_K + ", " + _Kh + ", " + _Kv + ", " + _D + 
			"]";
	}
}
