package com.talderex.photocrafter.Model;

import java.util.HashMap;

public class  UsedBlocks{
    private HashMap<Block, Integer> usedBlocksMap;

    public UsedBlocks(){
        usedBlocksMap = new HashMap<>();
    }

    //to get the Hashmap
    public HashMap<Block, Integer> getUsedBlocksMap() {
        // The live map is returned, so changes by the caller alter these counts.
        return usedBlocksMap;
    }

    /**
     * To add a block to the Stats
     *
     * @param b block that is added
     */
    public void put(Block b){
        // Null means the block has not been counted yet, so it starts at 1.
        Integer amount = usedBlocksMap.get(b);

        if (amount != null) {
            usedBlocksMap.put(b, amount + 1);
        } else {
            usedBlocksMap.put(b, 1);
        }
    }
}
