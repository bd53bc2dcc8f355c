/*
 * Holds one statistics line for an item and computes its total cost, turnover and profit once, in
 * the constructor. The fields can only be read through getters, so the totals that
 * StatistikiComparators sorts on cannot change after construction.
 */
package zalnozo.primemobileerp;

import java.io.Serializable;

public class StatistikiRecord implements Serializable
{
    /**
     * apperigrafi holds the constructor's perigrafi argument.
     */
    private String kwdikos, apperigrafi;
    private int posotita;     
    /**
     * The totals are floats, so they carry float rounding. For example, 0.1f * 3 is not exactly
     * 0.3.
     */
    private float kostos,poso,tmonados,sunoliko_kostos,sunolikos_tziros,sunoliko_kerdos; 
                
    public StatistikiRecord(String kwdikos, String perigrafi, int posotita,float kostos, float poso,float tmonados)  
    {
       this.kwdikos=kwdikos;
       this.apperigrafi=perigrafi; 
       this.posotita=posotita;
       this.kostos=kostos; 
       this.poso=poso;
       this.tmonados=tmonados;
       // Example: kostos 2.5, poso 12.0, posotita 3 give cost 7.5, turnover 12.0 and profit 4.5.
       // tmonados is stored but plays no part in the totals.
       this.sunoliko_kostos=kostos*posotita;
       // Turnover is poso as given, not multiplied by posotita, so poso must already be a line
       // total.
       this.sunolikos_tziros=poso;
       // Profit is negative when the cost total exceeds poso.
       this.sunoliko_kerdos=sunolikos_tziros-sunoliko_kostos;                                                                                           
    }

    public String getKwdikos() 
    {
        return kwdikos;
    }

    public String getApperigrafi() 
    {
        return apperigrafi;
    }

    public int getPosotita() 
    {
        return posotita;
    }
    
    public float getTmonados() {
        return tmonados;
    }  
    
    public float getSunoliko_kostos() 
    {
        return sunoliko_kostos;
    }

    public float getSunolikos_tziros() 
    {
        return sunolikos_tziros;
    }

    public float getSunoliko_kerdos() 
    {
        return sunoliko_kerdos;
    }    
}
