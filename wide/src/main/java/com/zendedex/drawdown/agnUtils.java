/*
 * Computes groundwater drawdown around pumping bores from aquifer parameters, and also provides a
 * few distance, timing and string helpers. calcU produces the dimensionless argument u, and
 * calcBeta or calcB produce the shape parameter. calcDrawdown takes both and either sums a series
 * (confined) or takes the nearest cell of a two-dimensional table through wellFn and getIndex. The
 * integer K_ codes choose the branch in every calculation method, and a code with no branch falls
 * through to a sentinel of -1 or 0. All state is static and final: the lookup tables, the type
 * codes and one instance passed to the trace call.
 */
package com.zendedex.drawdown;

import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;
import com.zendedex.nodes.agnTrace;

import java.util.LinkedList;

public class agnUtils
{
    /**
     * Only instance of the class; calcU passes it as the second argument of agnTrace.debug.
     */
    private static final agnUtils _this = new agnUtils();

    /**
     * Aquifer type codes taken by every calc method and by wellFn. A code with no case in a method
     * gets that method's default: -1 from calcBeta, calcB and wellFn, and 0 from calcU and
     * calcDrawdown. K_UNCONFINED and K_UNKNOWN have a formula in none of them.
     */
    public static final int K_CONFINED                      = 0;
    public static final int K_LEAKY_CONFINED_STORAGE        = 1;
    public static final int K_LEAKY_CONFINED_NO_STORAGE     = 2;
    public static final int K_UNCONFINED_EARLY              = 3;
    public static final int K_UNCONFINED_LATE               = 4;
    public static final int K_UNCONFINED                    = 5;
    public static final int K_UNKNOWN                       = 16;


    /**
     * Well-function beta calculation
     * @param iType type of aquifer
     * @param aqD Aquifer thickness
     * @param r distance
     * @param kv Vertical permeability
     * @param kr radial permeability
     */
    public static double calcBeta(int iType, double aqD, double r, double kv, double kr)
    {
        // -1 is the result for confined, leaky without storage, K_UNCONFINED, K_UNKNOWN and any
        // unlisted code.
        double beta = -1.0;
        switch (iType)
        {
            case K_CONFINED:
                break;
            case K_LEAKY_CONFINED_STORAGE:
                // Example: aqD=10, r=20 and kv/kr=0.25 give (10/80)·0.5 = 0.0625.
                beta = (aqD/(4.0*r)) * Math.pow((kv/kr),0.5);
                break;
            case K_LEAKY_CONFINED_NO_STORAGE:
                break;
            case K_UNCONFINED_EARLY:
            case K_UNCONFINED_LATE:
                // Equal permeabilities skip the kv/kr factor, which would be 1. Otherwise beta =
                // (aqD²·kv)/(r²·kr). Example: aqD=10, r=20, kv=kr gives 100/400 = 0.25. Early and
                // late unconfined share this value and differ only in the table wellFn reads.
                if (kv == kr)
                    beta = ((aqD*aqD)/(r*r));
                else
                    beta = ((aqD*aqD)*kv)/((r*r)*kr);
                break;
        }
        return beta;
    }

    /**
     * Well-function b calculation - leaky model
     * @param iType type of aquifer
     * @param aqD Aquifer thickness
     * @param r distance
     * @param kr radial permeability
     * @param args four values, used only by the leaky no storage model
     */
    public static double calcB(int iType, double aqD, double r, double kr, double[] args)
    {
        // -1 means no valid b. It is returned for confined and unconfined types, and whenever the
        // no-storage checks below fail.
        double b = -1.0;
        switch (iType)
        {
            case K_CONFINED:
                break;
            case K_LEAKY_CONFINED_STORAGE:
                // Equals sqrt(aqD·r/kr); aqD=10, r=40, kr=0.1 gives sqrt(4000) ≈ 63.25.
                b = Math.pow((aqD/(kr/r)),0.5);
                break;
            case K_LEAKY_CONFINED_NO_STORAGE:
                // Exactly four extra values are required; any other count returns -1. A null args
                // throws NullPointerException here, but only for this type, since no other type
                // reads args.
                if (args.length != 4) return b;
                b = Math.pow((aqD*r)/kr, 0.5);

                // Threshold built from args[1], args[2] and args[3]. Example: args {100, 1, 2, 20}
                // with aqD=10 gives 30·1·2/10 = 6, times 1 − (10/20)² = 0.75, so the limit is 4.5.
                double limit = (30.0 * args[1]*args[1] * args[2]/aqD)*(1.0-Math.pow((10.0*args[1])/args[3],2.0));
                // b survives only when args[0] exceeds the limit and args[2]/b is below 0.1. With
                // aqD=10, r=40, kr=0.1 and the args above, 100 > 4.5 and 2/63.25 ≈ 0.032, so b
                // stays 63.25. A NaN ratio also fails the negated test and yields -1.
                if (args[0] > limit) {
                    if (!((args[2]/b) < 0.1))
                        b = -1.0;
                }
                else
                    b = -1.0;
                break;
            case K_UNCONFINED_EARLY:
            case K_UNCONFINED_LATE:
                break;
        }
        return b;
    }



    /**
     * Well-function U calculation
     * @param iType aquifer Type
     * @param T transmissivity
     * @param S storage
     * @param r radial distance
     * @param time time
     */
    public static double calcU(int iType, double T, double S, double r, double time)
    {
        // Traces every input, with 16 as the first argument to agnTrace.debug, before any
        // calculation.
        agnTrace.debug(16, _this,
                "calcU(): " +
                "typeId=" + iType +
                ", T=" + T +
                ", S=" + S +
                ", r=" + r +
                ", time=" + time);
        // 0 is the result for K_UNKNOWN, K_UNCONFINED and any unlisted code.
        double u = 0;
        switch (iType)
        {
            case K_UNKNOWN:
                break;
            case K_CONFINED:
            case K_LEAKY_CONFINED_STORAGE:
            case K_LEAKY_CONFINED_NO_STORAGE:
            case K_UNCONFINED_EARLY:
            case K_UNCONFINED_LATE:
                // u = S·r²/(4·T·time). Example: S=1e-4, r=10, T=100, time=1 gives 0.01/400 =
                // 2.5e-5. When T·time is zero, double division yields infinity or NaN rather than
                // an exception.
                u = (S*(r*r))/(4.0*(T*time));
                break;

        }
        return u;
    }

    /**
     * Calculates drawdown
     *
     * Pass time via u.
     *
     * @param iType type of aquifer
     * @param Q disharge
     * @param T transmissivity
     * @param u well-function argument
     * @param beta beta (or r/B) used for the table lookup
     * @param uRef reference u
     * @param n numberof terms
     * @return drawdown
     */
    public static double calcDrawdown(int iType, double Q, double T, double u, double beta, double uRef, int n)
    {
        // 0 is returned for K_UNCONFINED and any code without a case.
        double dd = 0;
        switch (iType)
        {
            case K_CONFINED:
            {
                // Prefactor Q/(4πT); the drawdown is this times W(u) − W(uRef). The series starts
                // with minus Euler's constant (0.577213), then −ln u + u − u²/(2·2!).
                double a = Q/(4.0*Math.PI*T);
                // Theis well function series expansion
                double b = (-0.577213-Math.log(u)+(u-(Math.pow(u,2.0)/(2.0*fact(2.0)))));
                // n is widened by 2 so the loop covers powers 3 to n+1, which is n−1 further terms
                // for n of at least 1. Example n=4: n becomes 6, and the loop adds u³/(3·3!),
                // subtracts u⁴/(4·4!), adds u⁵/(5·5!), then stops.
                n += 2;
                // i advances twice per pass. The header index is the odd power, which is added.
                // The ++i inside gives the next even power, which is subtracted only while i is
                // still below n.
                for(int i = 3; i < n; i++) {
                    double iu = (double)i;
                    b += (Math.pow(u,iu)/(iu*fact(iu)));

                    double n1u = (double) ++i;
                    if (i < n)
                        b -= (Math.pow(u,n1u)/(n1u*fact(n1u)));
                }

                double c;
                // The reference sum reuses the already widened n, so W(u) and W(uRef) have the
                // same number of terms. A uRef of exactly 0 skips the series and leaves c = 0,
                // avoiding ln 0.
                if (uRef != 0.0) {
                    c = (-0.577213-Math.log(uRef)+(uRef-(Math.pow(uRef,2.0)/(2.0*fact(2.0)))));
                    for(int i = 3; i < n; i++) {
                        double iu = (double)i;
                        c += (Math.pow(uRef,iu)/(iu*fact(iu)));
                        double n1u = (double) ++i;
                        if (i < n)
                            c -= (Math.pow(uRef,n1u)/(n1u*fact(n1u)));
                    }
                }
                else {
                    c = uRef;
                }

                // Example: Q=100, T=50 gives a = 100/(200π) ≈ 0.159. With a series value of 2 and
                // uRef=0, the drawdown is about 0.318.
                dd = (a*(b-c));
                break;
            }
            case K_LEAKY_CONFINED_STORAGE:
            {
                double a = Q/(4.0*Math.PI*T);
                // b holds the table value at uRef and stays 0 when uRef is 0, matching the
                // confined branch.
                double b = 0.0;
                if (uRef != 0)
                    b = wellFn(K_LEAKY_CONFINED_STORAGE, uRef, beta);


                // u and uRef are looked up with the same beta. Each value is the nearest table
                // cell, not an interpolation.
                dd = a * (wellFn(K_LEAKY_CONFINED_STORAGE, u, beta) - b);
                break;
            }
            case K_LEAKY_CONFINED_NO_STORAGE:
            {
                // Same pattern as the storage branch, with a holding the value at uRef; beta here
                // is matched against the r/B column grid _leaky_nostore_rb.
                double a = 0.0;
                if (uRef != 0)
                    a = wellFn(K_LEAKY_CONFINED_NO_STORAGE, uRef, beta);

                dd = (Q/(4.0*Math.PI*T)) * (wellFn(K_LEAKY_CONFINED_NO_STORAGE, u, beta) - a);
                break;
            }
            // Early and late unconfined differ only in the table wellFn consults: _unconf_wua over
            // the _unconf_ua rows, or _unconf_wub over the _unconf_ub rows.
            case K_UNCONFINED_EARLY:
            {
                double a = 0.0;
                if (uRef != 0)
                    a = wellFn(K_UNCONFINED_EARLY, uRef, beta);

                dd = (Q/(4.0*Math.PI*T)) * (wellFn(K_UNCONFINED_EARLY, u, beta) - a);
                break;
            }
            case K_UNCONFINED_LATE:
            {
                double a = 0.0;
                if (uRef != 0)
                    a = wellFn(K_UNCONFINED_LATE, uRef, beta);

                dd = (Q/(4.0*Math.PI*T)) * (wellFn(K_UNCONFINED_LATE, u, beta) - a);
                break;
            }
            case K_UNCONFINED:
            {
                // No formula, so the drawdown stays 0.
                break;
            }
        }
        return dd;
    }

    public static double getDistance(agnNodeBase n1, agnNodeBase n2)
    {
        // Delegates with the argument order x1, x2, y1, y2, not x1, y1, x2, y2.
        return agnUtils.getDistance(n1.getX(), n2.getX(), n1.getY(), n2.getY());
    }

    public static double getDistance(double x1, double x2, double y1, double y2)
    {
        // Euclidean distance in the x-y plane, never negative. Example: (0,0) to (3,4) gives
        // sqrt(9+16) = 5.
        double x = x1-x2;
        double y = y1-y2;
        return Math.sqrt((x*x)+(y*y));
    }


    public static double maxTime(LinkedList nodes)
    {
        // A null list returns -1, which callers can tell apart from the 0 given by an empty list
        // or a list without pump bores.
        if (nodes == null) return -1.0;

        double max = 0.0;

        // Get max time
        for (int i = 0; i < nodes.size(); i ++) {
            // Every element is cast to agnNodeBase, so any other element type throws
            // ClassCastException.
            agnNodeBase node = (agnNodeBase)nodes.get(i);

            double length = 0.0;

            // Only agnPumpBore nodes contribute, using time plus delay; time 100 and delay 20 give
            // 120. Other nodes count as 0, so the result never drops below 0.
            if (node instanceof agnPumpBore)
                length += ((agnPumpBore)node).getTime() + ((agnPumpBore)node).getDelay();

            if (max < length) max = length;
        }

        return max;
    }

    public static String parseStr(String t)
    {
        // Empty input returns the same string; a null argument throws NullPointerException at
        // length().
        if (t.length() == 0) return t;

        String m = "";
        // Walks the string one character at a time. '[', ']' and ',' are dropped, each space is
        // written twice, and anything else is copied. Example: "[1, 2]" gives "1  2" with two
        // spaces.
        for (int i = 0; i < t.length(); i++)
            if (t.substring(i, i+1).equals("[") ||
                t.substring(i, i+1).equals("]") ||
                t.substring(i, i+1).equals(",")) ;
            else if (t.substring(i, i+1).equals(" ")) {
                // The space is appended once here and again by charAt(i) on the next line.
                m += " ";
                m += t.charAt(i);
            }
            else m += t.charAt(i);

        return m;
    }

    /**
     * Pretty hack way of doing this via strings!
     * Better to use BigDecimal in future?
     * @param d
     * @param digits
     * @return Double as a string
     */
    public static String toString(double d, int digits)
    {
        String m = Double.toString(d);
        // Negative digits returns the full Double.toString text unchanged.
        if (digits < 0) return m;

        int p = m.indexOf(".");

        // m.length() − p counts the dot as well as the fraction digits. So "3.14" with digits 2 (4
        // − 1 = 3 > 2) is rebuilt, while "3.1" is returned as is.
        if (p >= 0 && (m.length() - p) > digits) {
            double f = Math.pow(10, digits);
            d *= f;
            // A fractional part above 0.5 rounds up, and exactly 0.5 rounds down. Example:
            // d=0.126, digits=2 gives 12.6, fraction 0.6, so 13 and the result 0.13. d=3.14159
            // gives 314.159, floor 314, result 3.14.
            if ((d - Math.floor(d)) > 0.5) {
                d = Math.floor(d);
                d += 1.0;
            }
            else
                d = Math.floor(d);

            // The long cast drops the now-zero fraction before dividing back by 10^digits.
            // Double.toString then formats the result without padding, so 2.501 with digits 2
            // becomes "2.5".
            long l = (long)d;
            m = Double.toString(l/f);
        }

        return m;
    }



    // ---------------------------------------------------------------------------------------
    /** Factorial
     */
    private static double fact(double f1)
    {
        // Recursive factorial on a double; any value at or below 1, including 0 and negatives,
        // gives 1. calcDrawdown passes whole numbers, for example fact(4.0) = 4·3·2·1 = 24.
        if (f1 <= 1)
            return 1.0;
        else
            return (f1*fact(f1-1));
    }


    /**
     * Well function - use _u and _b then pull value from table
     */
    private static double wellFn(int iType, double _u, double beta)
    {
        // -1 is returned for confined and any code without a table. calcDrawdown calls this method
        // only with the four table-backed codes.
        double v = -1.0;
        switch (iType) {
        case K_CONFINED:
            break;
        case K_LEAKY_CONFINED_STORAGE:
            {
            // The row index comes from u and the column index from beta, each the nearest grid
            // entry. Inputs outside a grid clamp to its first or last entry.
            int i = getIndex(_leaky_store_u, _u);
            int j = getIndex(_leaky_store_b, beta);
            v = _leaky_store_hub[i][j];
            break;
            }
        case K_LEAKY_CONFINED_NO_STORAGE:
            {
            int i = getIndex(_leaky_nostore_u, _u);
            int j = getIndex(_leaky_nostore_rb, beta);
            v = _leaky_nostore_wurb[i][j];
            break;
            }
        case K_UNCONFINED_EARLY:
            {
            int i = getIndex(_unconf_ua, _u);
            // Both unconfined variants share the _unconf_beta column grid.
            int j = getIndex(_unconf_beta, beta);
            v = _unconf_wua[i][j];
            break;
            }
        case K_UNCONFINED_LATE:
            {
            int i = getIndex(_unconf_ub, _u);
            int j = getIndex(_unconf_beta, beta);
            v = _unconf_wub[i][j];
            break;
            }
        default:
            break;
        }
        return v;
    }


    /**
     * Well function lookup
     */
    private static int getIndex(double[] list, double value)
    {
        // Expects list sorted ascending, scans from the start, and returns the index of the entry
        // nearest to value.
        for (int i = 0; i < list.length; i++)
        {
            double c = compare(value, list[i]);
            // c is value − list[i], so the first negative c marks the first entry above value. On
            // a tie between list[i−1] and list[i], the lower index wins because the test needs a
            // strictly smaller gap. Example in _unconf_beta with value 0.05: index 4 (0.06) is
            // 0.01 away and index 3 (0.03) is 0.02 away, so 4 is returned. A NaN value matches no
            // entry and gets the last index.
            if (c == 0.0)
              // found exact item
              return i;
            else if (c < 0.0)
            {
              // item bracketed by list[i] and list[i-1]

              // selects (list[i] - item)
              if (i == 0)
                  // item less than lowest item
                  return i;
              // selects the nearer of list[i] and list[i-1]
              else if (compare(Math.abs(c), compare(value, list[i-1])) < 0.0)
                  return i;
              else
                  return i - 1;
            }
        }

        // item greater than list
        return list.length - 1;
    }

    /**
     * Difference of two values
     */
    private static double compare(double d1, double d2)
    {
        // Signed difference d1 − d2, which getIndex uses both as a sign test and as a distance.
        return (d1 - d2);
    }



    /**
     * Column grid of beta for both unconfined tables: 19 ascending entries from 0.001 to 7.
     */
    private static final double[] _unconf_beta = new double[] {0.001,
  0.004,
  0.010,
  0.030,
  0.060,
  0.100,
  0.200,
  0.400,
  0.600,
  0.800,
  1.000,
  1.500,
  2.000,
  2.500,
  3.000,
  4.000,
  5.000,
  6.000,
  7.000};

    /**
     * Row grid of u for the early unconfined table: 19 ascending entries.
     */
    private static final double[] _unconf_ua  = new double[] {0.4,
  0.8,
  1.4,
  2.4,
  4.0,
  8.0,
  14.0,
  24.0,
  40.0,
  80.0,
  140.0,
  240.0,
  400.0,
  800.0,
  1400.0,
  2400.0,
  4000.0,
  8000.0,
  14000.0};
  /**
   * Read as _unconf_wua[u index][beta index]. It has 19 rows to match _unconf_ua and 19 columns to
   * match _unconf_beta.
   */
  private static final double[][] _unconf_wua =
   {{0.0248, 0.0243, 0.0241, 0.0235, 0.0230, 0.0224, 0.0214, 0.0199, 0.0188, 0.0179, 0.0170, 0.0153, 0.0138, 0.0125, 0.0113, 0.00933, 0.00772, 0.00639, 0.00530},
   {0.145,  0.142,  0.140,  0.136,  0.131,  0.127,  0.119,  0.108,  0.0988, 0.0915, 0.0849, 0.0713, 0.0603, 0.0511, 0.0435, 0.0317,  0.0234,  0.0174,  0.0131},
   {0.358,  0.352,  0.345,  0.331,  0.318,  0.304,  0.279,  0.244,  0.217,  0.194,  0.175,  0.136,  0.107,  0.0846, 0.0678, 0.0445,  0.0302,  0.0210,  0.0151},
   {0.662,  0.648,  0.633,  0.601,  0.570,  0.540,  0.483,  0.403,  0.343,  0.296,  0.256,  0.182,  0.133,  0.101,  0.0767, 0.0476,  0.0313,  0.0214,  0.0152},
   {1.020,  0.992,  0.963,  0.905,  0.849,  0.792,  0.688,  0.542,  0.438,  0.360,  0.300,  0.199,  0.140,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {1.570,  1.520,  1.460,  1.350,  1.230,  1.120,  0.918,  0.659,  0.497,  0.391,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {2.050,  1.970,  1.880,  1.700,  1.510,  1.340,  1.030,  0.690,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {2.520,  2.410,  2.270,  1.990,  1.730,  1.470,  1.070,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {2.970,  2.800,  2.610,  2.220,  1.850,  1.530,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {3.560,  3.300,  3.000,  2.410,  1.920,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {4.010,  3.650,  3.230,  2.480,  1.930,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {4.420,  3.930,  3.370,  2.490,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {4.770,  4.120,  3.430,  2.500,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {5.160,  4.260,  3.450,  2.500,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {5.400,  4.290,  3.460,  2.500,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {5.540,  4.300,  3.460,  2.500,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {5.590,  4.300,  3.460,  2.500,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {5.620,  4.300,  3.460,  2.500,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152},
   {5.620,  4.300,  3.460,  2.500,  1.940,  1.550,  1.080,  0.696,  0.507,  0.394,  0.317,  0.203,  0.141,  0.103,  0.0779, 0.0478,  0.0313,  0.0215,  0.0152}};
   // Rows of u
   // Columns of beta

    private static final double[] _unconf_ub =         new double[] {0.0004,
  0.0008,
  0.0014,
  0.0024,
  0.0040,
  0.0080,
  0.0140,
  0.0240,
  0.0400,
  0.0800,
  0.1400,
  0.2400,
  0.4000,
  0.8000,
  1.4000,
  2.4000,
  4.0000,
  8.0000,
  14.0000,
  24.0000,
  40.0000,
  80.0000,
  140.0000,
  240.0000,
  400.0000};
  /**
   * Read as _unconf_wub[u index][beta index], with 25 rows matching _unconf_ub and 19 columns
   * matching _unconf_beta. Row and column counts must stay equal to the grid lengths, or getIndex
   * can pick an index past the end.
   */
  private static final double[][] _unconf_wub =     {
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.697, 0.508, 0.395, 0.318, 0.204, 0.142, 0.103, 0.078, 0.0479, 0.0314, 0.0215, 0.0153},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.697, 0.508, 0.395, 0.318, 0.204, 0.142, 0.103, 0.0781,0.048,  0.0315, 0.0216, 0.0153},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.697, 0.508, 0.395, 0.318, 0.204, 0.142, 0.103, 0.0783,0.0481, 0.0316, 0.0217, 0.0154},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.697, 0.508, 0.395, 0.318, 0.204, 0.142, 0.104, 0.0785,0.0484, 0.0318, 0.0219, 0.0156},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.697, 0.508, 0.395, 0.318, 0.204, 0.142, 0.104, 0.0789,0.0487, 0.0321, 0.0221, 0.0158},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.697, 0.509, 0.396, 0.319, 0.205, 0.143, 0.105, 0.0799,0.0496, 0.0329, 0.0228, 0.0164},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.698, 0.510, 0.397, 0.321, 0.207, 0.145, 0.107, 0.0814,0.0509, 0.0341, 0.0239, 0.0173},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.700, 0.512, 0.399, 0.323, 0.209, 0.147, 0.109, 0.0838,0.0532, 0.0361, 0.0257, 0.0189},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.703, 0.516, 0.403, 0.327, 0.213, 0.152, 0.113, 0.0879,0.0568, 0.0393, 0.0286, 0.0215},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.09,  0.710, 0.524, 0.412, 0.337, 0.224, 0.162, 0.124, 0.098, 0.0661, 0.0478, 0.0362, 0.0284},
    {5.62,  4.30,  3.46,  2.50,  1.94,  1.56,  1.10,  0.720, 0.537, 0.425, 0.350, 0.239, 0.178, 0.139, 0.110, 0.0806, 0.0612, 0.0486, 0.0398},
    {5.62,  4.30,  3.46,  2.50,  1.95,  1.57,  1.11,  0.737, 0.557, 0.447, 0.374, 0.265, 0.205, 0.166, 0.140, 0.106,  0.0853, 0.0714, 0.0614},
    {5.62,  4.30,  3.46,  2.51,  1.96,  1.58,  1.13,  0.763, 0.589, 0.483, 0.412, 0.307, 0.248, 0.210, 0.184, 0.149,  0.128,  0.113,  0.102},
    {5.62,  4.30,  3.46,  2.52,  1.98,  1.61,  1.18,  0.829, 0.667, 0.571, 0.506, 0.410, 0.357, 0.323, 0.298, 0.266,  0.245,  0.231,  0.220},
    {5.63,  4.31,  3.47,  2.54,  2.01,  1.66,  1.24,  0.922, 0.780, 0.697, 0.642, 0.562, 0.517, 0.489, 0.470, 0.445,  0.430,  0.419,  0.411},
    {5.63,  4.31,  3.49,  2.57,  2.06,  1.73,  1.35,  1.07,  0.954, 0.889, 0.850, 0.792, 0.763, 0.745, 0.733, 0.718,  0.709,  0.703,  0.699},
    {5.63,  4.32,  3.51,  2.62,  2.13,  1.83,  1.50,  1.29,  1.20,  1.16,  1.13,  1.10,  1.08,  1.07,  1.07,  1.06,   1.06,   1.05,   1.05},
    {5.64,  4.35,  3.56,  2.73,  2.31,  2.07,  1.85,  1.72,  1.68,  1.66,  1.65,  1.64,  1.63,  1.63,  1.63,  1.63,   1.63,   1.63,   1.63},
    {5.65,  4.38,  3.53,  2.88,  2.55,  2.37,  2.23,  2.17,  2.15,  2.15,  2.14,  2.14,  2.14,  2.14,  2.14,  2.14,   2.14,   2.14,   2.14},
    {5.67,  4.44,  3.74,  3.11,  2.86,  2.75,  2.68,  2.66,  2.65,  2.65,  2.65,  2.65,  2.64,  2.64,  2.64,  2.64,   2.64,   2.64,   2.64},
    {5.70,  4.52,  3.90,  3.40,  3.24,  3.18,  3.15,  3.14,  3.14,  3.14,  3.14,  3.14,  3.14,  3.14,  3.14,  3.14,   3.14,   3.14,   3.14},
    {5.76,  4.71,  4.22,  3.92,  3.85,  3.83,  3.82,  3.82,  3.82,  3.82,  3.82,  3.82,  3.82,  3.82,  3.82,  3.82,   3.82,   3.82,   3.82},
    {5.85,  4.94,  4.58,  4.40,  4.38,  4.38,  4.37,  4.37,  4.37,  4.37,  4.37,  4.37,  4.37,  4.37,  4.37,  4.37,   4.37,   4.37,   4.37},
    {5.99,  5.23,  5.00,  4.92,  4.91,  4.91,  4.91,  4.91,  4.91,  4.91,  4.91,  4.91,  4.91,  4.91,  4.91,  4.91,   4.91,   4.91,   4.91},
    {6.16,  5.59,  5.46,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,  5.42,   5.42,   5.42,   5.42}
    };

    /**
     * Column grid for the no-storage leaky table: 19 ascending entries. The beta given to
     * calcDrawdown for that type is matched against it.
     */
    private static final double[] _leaky_nostore_rb =   new double[] {0.002,
  0.004,
  0.006,
  0.008,
  0.010,
  0.020,
  0.040,
  0.060,
  0.080,
  0.100,
  0.200,
  0.400,
  0.600,
  0.800,
  1.000,
  2.000,
  4.000,
  6.000,
  8.000};
    /**
     * Row grid of u for the no-storage leaky table: 35 ascending entries starting at 0. Because
     * ties go to the lower index, any u at or below 0.000001 selects row 0.
     */
    private static final double[] _leaky_nostore_u =   new double[] {0.000000 ,
 0.000002 ,
 0.000004 ,
 0.000006 ,
 0.000008 ,
 0.000010 ,
 0.000020 ,
 0.000040 ,
 0.000060 ,
 0.000080 ,
 0.000100 ,
 0.000200 ,
 0.000400 ,
 0.000600 ,
 0.000800 ,
 0.001000 ,
 0.002000 ,
 0.004000 ,
 0.006000 ,
 0.008000 ,
 0.010000 ,
 0.020000 ,
 0.040000 ,
 0.060000 ,
 0.080000 ,
 0.100000 ,
 0.200000 ,
 0.400000 ,
 0.600000 ,
 0.800000 ,
 1.000000 ,
 2.000000 ,
 4.000000 ,
 6.000000 ,
 8.000000};
  /**
   * 35 rows by 19 columns, aligned with _leaky_nostore_u and _leaky_nostore_rb. The last row is
   * all zeros, so a u above 7 reads a well-function value of 0.
   */
  private static final double[][] _leaky_nostore_wurb =   /* Columns: rb (r/B etc)! */
{
    {12.7,  11.3,  10.5,  9.89, 9.44, 8.06, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {12.1,  11.2,  10.5,  9.89, 9.44, 8.06, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {11.6,  11.1,  10.4,  9.88, 9.44, 8.06, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {11.3,  10.9,  10.4,  9.87, 9.44, 8.06, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {11.0,  10.7,  10.3,  9.84, 9.43, 8.06, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {10.8,  10.6,  10.2,  9.80, 9.42, 8.06, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {10.2,  10.1,  9.84,  9.58, 9.30, 8.06, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {9.52,  9.45,  9.34,  9.19, 9.01, 8.03, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {9.13,  9.08,  9.00,  8.89, 8.77, 7.98, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {8.84,  8.81,  8.75,  8.67, 8.57, 7.91, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {8.62,  8.59,  8.55,  8.48, 8.40, 7.84, 6.67, 5.87, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {7.94,  7.92,  7.90,  7.86, 7.82, 7.50, 6.62, 5.86, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {7.24,  7.24,  7.22,  7.21, 7.19, 7.01, 6.45, 5.83, 5.29, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {6.84,  6.84,  6.83,  6.82, 6.80, 6.68, 6.27, 5.77, 5.27, 4.85, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {6.55,  6.55,  6.54,  6.53, 6.52, 6.43, 6.11, 5.69, 5.25, 4.84, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {6.33,  6.33,  6.32,  6.32, 6.31, 6.23, 5.97, 5.61, 5.21, 4.83, 3.51, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {5.64,  5.64,  5.63,  5.63, 5.63, 5.59, 5.45, 5.24, 4.98, 4.71, 3.50, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {4.95,  4.95,  4.95,  4.94, 4.94, 4.92, 4.85, 4.74, 4.59, 4.42, 3.48, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {4.54,  4.54,  4.54,  4.54, 4.54, 4.53, 4.48, 4.41, 4.30, 4.18, 3.43, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {4.26,  4.26,  4.26,  4.26, 4.26, 4.25, 4.21, 4.15, 4.08, 3.98, 3.36, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {4.04,  4.04,  4.04,  4.04, 4.04, 4.03, 4.00, 3.95, 3.89, 3.81, 3.29, 2.23, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {3.35,  3.35,  3.35,  3.35, 3.35, 3.35, 3.34, 3.31, 3.28, 3.24, 2.95, 2.18, 1.55, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {2.68,  2.68,  2.68,  2.68, 2.68, 2.68, 2.67, 2.66, 2.65, 2.63, 2.48, 2.02, 1.52, 1.13, 0.842, 0.228, 0.0223, 0.00250, 0.000300},
    {2.30,  2.30,  2.30,  2.30, 2.30, 2.29, 2.29, 2.28, 2.27, 2.26, 2.17, 1.85, 1.46, 1.11, 0.839, 0.228, 0.0223, 0.00250, 0.000300},
    {2.03,  2.03,  2.03,  2.03, 2.03, 2.03, 2.02, 2.02, 2.01, 2.00, 1.94, 1.69, 1.39, 1.08, 0.832, 0.228, 0.0223, 0.00250, 0.000300},
    {1.82,  1.82,  1.82,  1.82, 1.82, 1.82, 1.82, 1.82, 1.81, 1.80, 1.75, 1.56, 1.31, 1.05, 0.819, 0.228, 0.0223, 0.00250, 0.000300},
    {1.22,  1.22,  1.22,  1.22, 1.22, 1.22, 1.22, 1.22, 1.22, 1.22, 1.19, 1.11, 0.996,0.857, 0.715, 0.227, 0.0223, 0.00250, 0.000300},
    {0.702, 0.702, 0.702, 0.702,0.702,0.702,0.702,0.702,0.701,0.700,0.693,0.665,0.621,0.565,0.502, 0.210, 0.0223, 0.00250, 0.000300},
    {0.454, 0.454, 0.454, 0.454,0.454,0.454,0.454,0.454,0.454,0.453,0.450,0.436,0.415,0.387,0.354, 0.177, 0.0222, 0.00250, 0.000300},
    {0.311, 0.311, 0.311, 0.311,0.311,0.311,0.311,0.310,0.310,0.310,0.308,0.301,0.289,0.273,0.254, 0.144, 0.0218, 0.00250, 0.000300},
    {0.219, 0.219, 0.219, 0.219,0.219,0.219,0.219,0.219,0.219,0.219,0.218,0.213,0.206,0.197,0.185, 0.114, 0.0207, 0.00250, 0.000300},
    {0.049, 0.049, 0.049, 0.049,0.049,0.049,0.049,0.049,0.049,0.049,0.049,0.048,0.047, 0.046,0.044,0.034, 0.0110,0.00210,0.000300},
    {0.0038,0.0038,0.0038,0.0038,0.0038,0.0038,0.0038, 0.0038,0.0038,0.0038,0.0038,0.0038,0.0037,0.0037,0.0036,0.00310,0.00160,0.00060,0.000200},
    {0.0004,0.0004,0.0004,0.0004,0.0004,0.0004,0.0004, 0.0004,0.0004,0.0004,0.0004,0.0004,0.0004,0.0004,0.0004,0.00030,0.00020,0.00010,0},
    {0.0, 0.0, 0.0, 0.0 ,0.0, 0.0, 0.0, 0.0 ,0.0, 0.0, 0.0 ,0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 }
};

    /**
     * Column grid for the leaky table with storage: 12 ascending entries from 0.001 to 20.
     */
    private static final double[] _leaky_store_b =    new double[] {
 0.001 ,
 0.005 ,
 0.010 ,
 0.050 ,
 0.100 ,
 0.200 ,
 0.500 ,
 1.000 ,
 2.000 ,
 5.000 ,
 10.000 ,
 20.000         };

    /**
     * Row grid of u for that table: 14 ascending entries from 1e-6 to 5.
     */
    private static final double[] _leaky_store_u =    new double[] {
  0.000001 ,
  0.000005 ,
  0.000010 ,
  0.000050 ,
  0.000100 ,
  0.000500 ,
  0.001000 ,
  0.005000 ,
  0.010000 ,
  0.050000 ,
  0.100000 ,
  0.500000 ,
  1.000000 ,
  5.000000};

  /**
   * 14 rows by 12 columns, read as _leaky_store_hub[u index][b index]. Any edit to either grid
   * needs the matching row or column here.
   */
  private static final double[][] _leaky_store_hub =   /* Rows: u, columns: b */
{
    {11.9842,  10.5908,   9.9259,  8.3395, 7.6497, 6.9590, 6.0463, 5.3575, 4.6721, 3.7756, 3.1110, 2.4671},
    {10.8958,  9.7174,    9.0866,  7.5284, 6.8427, 6.1548, 5.2459, 4.5617, 3.8836, 3.0055, 2.3661, 1.7633},
    {10.3739,  9.3203,    8.7142,  7.1771, 6.4944, 5.8085, 4.9024, 4.2212, 3.5481, 2.6822, 2.0590, 1.4816},
    { 9.0422,  8.3171,    7.8031,  6.3523, 5.6821, 5.0045, 4.1090, 3.4394, 2.7848, 1.9622, 1.3943, 0.8994},
    { 8.4258,  7.8386,    7.3803,  5.9906, 5.3297, 4.6581, 3.7700, 3.1082, 2.4658, 1.6704, 1.1359, 0.6878},
    { 6.9273,  6.6024,    6.2934,  5.1223, 4.4996, 3.8527, 2.9933, 2.3601, 1.7604, 1.0564, 0.6252, 0.3089},
    { 6.2624,  6.0193,    5.7727,  4.7290, 4.1337, 3.5045, 2.6650, 2.0506, 1.4776, 0.8271, 0.4513, 0.1976},
    { 4.6951,  4.5786,    4.4474,  3.7415, 3.2483, 2.6891, 1.9250, 1.3767, 0.8915, 0.4001, 0.1677, 0.0493},
    { 4.0163,  3.9334,    3.8374,  3.2752, 2.8443, 2.3325, 1.6193, 1.1122, 0.6775, 0.2670, 0.0955, 0.0221},
    { 2.4590,  2.4243,    2.3826,  2.1007, 1.8401, 1.4872, 0.9540, 0.5812, 0.2923, 0.0755, 0.0160, 0.00164},
    { 1.8172,  1.7949,    1.7677,  1.5768, 1.3893, 1.1207, 0.6947, 0.3970, 0.1789, 0.0359, 0.00552,0.000340},
    { 0.5584,  0.5530,    0.5463,  0.4969, 0.4436, 0.3591, 0.2083, 0.1006, 0.0325, 0.00288,0.000150,0.0000},
    { 0.2189,  0.2169,    0.2144,  0.1961, 0.1758, 0.1427, 0.0812, 0.0365, 0.00993,0.00055, 0.00002, 0.0},
    { 0.00115, 0.00114,   0.00112, 0.00104,0.00093,0.00076,0.00042, 0.00017,0.00003, 0.0,     0.0,     0.0}
};

}
