/*
 * Maps int keys to int values on top of PrimitiveHashMap. Reads look up the index with indexOf and
 * read intValues there; writes go through putOrRemove. putValue and removeKey detect a change by
 * comparing size() before and after the call.
 */
package plaf;

public final class IntIntHashMap extends PrimitiveHashMap {
    
    private EntryView entrySet;
    
    public IntIntHashMap(){this(16, 0.75F);}

    private IntIntHashMap(int capacity, float load)
        throws IllegalArgumentException{
        super(16,load,1,1,false);
    }

    public final int getOrDefault(int key, int def)
    {
        int idx;
        if((idx = indexOf(key))!=-1)
            return intValues[idx];
        return def;
    }
    
    /**
     * Returns true only when a new key was added; replacing an existing key's value leaves the
     * size unchanged and returns false.
     */
    public final boolean putValue(int key, int value){

        int oldSize = this.size();
        super.putOrRemove(key, value, null, null, false);
        
        if(oldSize != this.size()) return true;
        return false;
    }
    
    /**
     * Returns true only when the key was present and removed.
     */
    public final boolean removeKey(int key){
    	
        int oldSize = this.size();
        super.putOrRemove(key, 0L, null, null, true);
        
        if(oldSize != this.size()) return true;
        return false;	
    }
    
    /**
     * Created on first use and the same view is returned afterwards.
     */
    public final EntryView entries()
    {
        if(this.entrySet==null){
            this.entrySet=new EntrySet();
        }
        return this.entrySet;
    }
    

	final class EntrySet implements EntryView{
                
        private IntIntHashMap that=IntIntHashMap.this;
        
        EntrySet() {}

        public final Cursor iterator()
        {
            return this.that.new EntryIterator(true);
        }
        
        /**
         * The view is read-only; add always throws.
         */
        public final boolean add(Object o)
        {
            throw new RuntimeException();
        }
    }

}
