package app.imageloader;

import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

public class MapLayerSorter {
    /**
     * Layers with equal values keep their enum order, so the TreeMap keeps every layer.
     */
    public static TreeMap<APIMapLayer, Integer> sortByValueDescending(HashMap<APIMapLayer, Integer> unsortedMap) {
        ValueComparator comparator = new ValueComparator(unsortedMap);
        TreeMap<APIMapLayer, Integer> sortedMap = new TreeMap(comparator);
        sortedMap.putAll(unsortedMap);
        return sortedMap;
    }

    // Orders layers by their mapped value, highest first, then by enum order.
    private static class ValueComparator implements Comparator<APIMapLayer> {
        HashMap<APIMapLayer, Integer> map = new HashMap();

        ValueComparator(HashMap<APIMapLayer, Integer> map) {
            // Copies the map, so later changes to the input do not alter the ordering.
            this.map.putAll(map);
        }

        public int compare(APIMapLayer s1, APIMapLayer s2) {
            int byValue = this.map.get(s2).compareTo(this.map.get(s1));
            return byValue != 0 ? byValue : s1.compareTo(s2);
        }
    }
}
