package edu.kit.valaris.tick;

import java.util.LinkedList;

/**
 * The types of items to be reqognized by the item manager
 */
public enum ItemType{
    /**
     * Arguments are lowest rank, highest rank (-1 means no upper bound) and weight. Rank 1 offers
     * trap and shield, ranks 2 to 5 all three, and rank 6 and above missile and shield.
     */
    HOMING_MISSILE(2, -1, 8),
    GRAVITATION_TRAP(1, 5, 10),
    SHIELD(1, -1, 5);
    
    private int min;
    private int max;
    private int credits;
    
    private ItemType(int min, int max, int credits){
        this.min = min;
        this.max = max;
        this.credits = credits;
    }
    
    /**
     * Returns a random item depending on the rank
     * @param position the position to create the item for
     * @return the randomly choosen item
     */
    public static ItemType getRandom(int position){
        int size = 0;
        LinkedList<ItemType> items = getInRange(position);
        for(ItemType item : items){
            size += item.credits;
        }
        // random lies in 0 to size-1. At rank 1 the size is 15, so 0 to 9 picks the trap (10 of
        // 15) and 10 to 14 the shield.
        int random = (int)(Math.random() * size);
        for(ItemType item : items){
            random -= item.credits;
            if(random < 0){
                return item;
            }
        }
        // Reached only when no item covers the position. getFirst then throws
        // NoSuchElementException, so the position must be at least 1.
        return items.getFirst();
    }
    
    private static LinkedList<ItemType> getInRange(int position){
        LinkedList<ItemType> items = new LinkedList<>();
        for(ItemType item : values()){
            if(item.min <= position && position <= (item.max == -1 ? Integer.MAX_VALUE : item.max)){
                items.add(item);
            }
        }
        
        return items;
    }
}
