/*
 * Supplies comparators that sort StatistikiRecord items in ascending order by a single field. The
 * two text fields are compared after trimming, and the quantity and the three totals are compared
 * numerically. Each public getter returns a new instance of a private nested comparator, so
 * callers choose a sort key without depending on the implementations.
 */
package zalnozo.primemobileerp;

import java.util.Comparator;

public final class StatistikiComparators
{
    /**
     * The private constructor stops instantiation, since the class only offers static factories.
     */
    private StatistikiComparators() 
    {
    }

    /**
     * Each call creates a new comparator; none of them hold state, so any instance can be reused
     * or shared.
     */
    public static Comparator<StatistikiRecord> getKwdikos() 
    {
        return new StatistikiRecordKwdcomparator();
    }
    public static Comparator<StatistikiRecord> getPerigrafi()
    {        
        return new StatistikiRecordPerigrafiComparator();        
    }    
    
    public static Comparator<StatistikiRecord> getPosotita() 
    { 
       return new StatistikiRecordPosotitaComparator(); 
    }
    
    public static Comparator<StatistikiRecord> getSunolikoKostos() 
    {
      return new StatistikiRecordKostosComparator();
    }
    
    
    public static Comparator<StatistikiRecord> getSunolikoTziros()
    {
      return new StatistikiRecordTzirosComparator();
    }
        
    
    public static Comparator<StatistikiRecord> getSunolikoKerdos() 
    {  
      return new StatistikiRecordKerdosComparator();
    }
         
            
    private static class StatistikiRecordKwdcomparator implements Comparator<StatistikiRecord>
    {
        // Used for sorting in ascending order of kwdikos
        public int compare(StatistikiRecord a, StatistikiRecord b)
        {
            // Trimming means surrounding spaces do not affect order. compareTo compares UTF-16
            // char values, so uppercase sorts before lowercase and "10" before "9". A null code
            // throws NullPointerException.
            return (a.getKwdikos().trim().compareTo(b.getKwdikos().trim()));
        }
    }
    
    private static class StatistikiRecordPerigrafiComparator implements Comparator<StatistikiRecord>
    {
        // Used for sorting in ascending order of perigrafi
    @Override
        public int compare(StatistikiRecord a, StatistikiRecord b)
        {
            // getApperigrafi returns the perigrafi passed to the record's constructor; the same
            // trimming and case-sensitive ordering apply.
            return (a.getApperigrafi().trim().compareTo(b.getApperigrafi().trim()));
        }
    }
    
    private static class StatistikiRecordPosotitaComparator implements Comparator<StatistikiRecord>
    {
        // Used for sorting in ascending order of posotita
        public int compare(StatistikiRecord a, StatistikiRecord b)
        {  
            // Explicit comparisons are used instead of returning a.getPosotita() -
            // b.getPosotita(), which could overflow for large values of opposite sign. Equal
            // quantities return 0, so a stable sort such as Collections.sort keeps their input
            // order.
            if (a.getPosotita() > b.getPosotita()) return 1;            
            if (a.getPosotita() < b.getPosotita()) return -1;
            return 0;                      
        }
    }
    
    private static class StatistikiRecordKostosComparator implements Comparator<StatistikiRecord>
    {    
       // Used for sorting in ascending order of sunolikoKostos
       public int compare(StatistikiRecord a, StatistikiRecord b)
       {    
            // The totals are floats computed once in the StatistikiRecord constructor, so records
            // compare by those stored values.
            if (a.getSunoliko_kostos() > b.getSunoliko_kostos()) return 1;            
            if (a.getSunoliko_kostos() < b.getSunoliko_kostos()) return -1;
            return 0;                                               
       }
    }
    

    private static class StatistikiRecordTzirosComparator implements Comparator<StatistikiRecord>
    {
        // Used for sorting in ascending order of sunolikoTziros
        public int compare(StatistikiRecord a, StatistikiRecord b)
        {
            if (a.getSunolikos_tziros() > b.getSunolikos_tziros()) return 1;            
            if (a.getSunolikos_tziros() < b.getSunolikos_tziros()) return -1;
            return 0;                                                   
        }
    }     
    
    private static class StatistikiRecordKerdosComparator implements Comparator<StatistikiRecord>
    {
         // Used for sorting in ascending order of sunolikoKerdos
         public int compare(StatistikiRecord a, StatistikiRecord b)
         {
              if (a.getSunoliko_kerdos() > b.getSunoliko_kerdos()) return 1;            
              if (a.getSunoliko_kerdos() < b.getSunoliko_kerdos()) return -1;
              return 0;                                                
         }        
    }                   
}
