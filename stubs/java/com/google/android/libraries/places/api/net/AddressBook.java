// Stand-in for the Google Places SDK for Android: the addresses the stand-in PlacesClient knows,
// in place of Places' server, which can't be had here.
package com.google.android.libraries.places.api.net;

final class AddressBook {

    /** One known street address. */
    static final class Entry {
        final String placeId;
        final String street;      // primary text, e.g. "350 Fifth Avenue"
        final String locality;    // secondary text, e.g. "New York, NY 10118, USA"
        final String country;     // ISO 3166-1 alpha-2
        final double lat;
        final double lng;

        Entry(String placeId, String street, String locality, String country, double lat, double lng) {
            this.placeId = placeId;
            this.street = street;
            this.locality = locality;
            this.country = country;
            this.lat = lat;
            this.lng = lng;
        }

        String fullText() {
            return street + ", " + locality;
        }
    }

    /**
     * Fourteen fixed addresses in the US, Canada and Australia; any id not listed here gets null
     * from find, which PlacesClient turns into a NOT_FOUND failure.
     */
    static final Entry[] ENTRIES = {
            new Entry("addr-us-1", "350 Fifth Avenue", "New York, NY 10118, USA", "US", 40.748441, -73.985664),
            new Entry("addr-us-2", "11 Wall Street", "New York, NY 10005, USA", "US", 40.706877, -74.011265),
            new Entry("addr-us-3", "1600 Pennsylvania Avenue NW", "Washington, DC 20500, USA", "US", 38.897676, -77.036530),
            new Entry("addr-us-4", "233 South Wacker Drive", "Chicago, IL 60606, USA", "US", 41.878876, -87.635915),
            new Entry("addr-us-5", "1 Main Street", "Cambridge, MA 02142, USA", "US", 42.362280, -71.082910),
            new Entry("addr-us-6", "100 Main Street", "Los Angeles, CA 90012, USA", "US", 34.052240, -118.243680),
            new Entry("addr-us-7", "400 Broad Street", "Seattle, WA 98109, USA", "US", 47.620506, -122.349277),
            new Entry("addr-us-8", "1 Market Street", "San Francisco, CA 94105, USA", "US", 37.794000, -122.395100),
            new Entry("addr-us-9", "2 Peachtree Street NW", "Atlanta, GA 30303, USA", "US", 33.755100, -84.388100),
            new Entry("addr-ca-1", "290 Bremner Boulevard", "Toronto, ON M5V 3L9, Canada", "CA", 43.642566, -79.387057),
            new Entry("addr-ca-2", "100 Queen Street West", "Toronto, ON M5H 2N2, Canada", "CA", 43.652500, -79.383900),
            new Entry("addr-ca-3", "1000 Rue De La Gauchetière Ouest", "Montréal, QC H3B 4W5, Canada", "CA", 45.498800, -73.566900),
            new Entry("addr-ca-4", "800 Robson Street", "Vancouver, BC V6Z 3B7, Canada", "CA", 49.282700, -123.121000),
            new Entry("addr-au-1", "1 Macquarie Street", "Sydney NSW 2000, Australia", "AU", -33.859000, 151.213000),
    };

    private AddressBook() {
    }

    static Entry find(String placeId) {
        for (Entry entry : ENTRIES) {
            if (entry.placeId.equals(placeId)) {
                return entry;
            }
        }
        return null;
    }
}
