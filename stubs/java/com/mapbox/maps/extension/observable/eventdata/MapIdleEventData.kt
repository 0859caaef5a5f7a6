// Stand-in for com.mapbox.maps.extension.observable.eventdata.MapIdleEventData of the Mapbox Maps
// SDK v10: data of a map-idle event. The app only names it as a parameter type, and nothing here
// sends the event.
package com.mapbox.maps.extension.observable.eventdata

class MapIdleEventData
