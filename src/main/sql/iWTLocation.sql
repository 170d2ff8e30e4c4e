-- Points of interest of Calvaza shown by map category (assets/iWTLocation.sqlite).
-- type is the tag value the category buttons match, superType its tag key; lat/long are numeric text.
-- ids start at 1001: the map uses them as marker ids beside the sights' and walks' ids.
PRAGMA user_version=62;

CREATE TABLE locations (id INTEGER PRIMARY KEY, name TEXT, type TEXT, superType TEXT, lat TEXT NOT NULL, long TEXT NOT NULL,
    additInfo TEXT, stamped INTEGER DEFAULT 0, bookmarked INTEGER DEFAULT 0, dateTime TEXT, isBackedUp INTEGER DEFAULT 0);
-- restaurant
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1001, 'Caffe dei Portici', 'cafe', 'amenity', '43.2154', '11.7351', 'Old Market Square 4');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1002, 'Trattoria La Calva', 'restaurant', 'amenity', '43.2141', '11.7330', 'Via dei Tintori 12');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1003, 'The Heron Pub', 'pub', 'amenity', '43.2163', '11.7408', 'Fountain Lane 2');
-- convenience
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1004, 'Forno Orsini', 'bakery', 'shop', '43.2147', '11.7339', 'Via del Forno 3');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1005, 'Valley Market', 'supermarket', 'shop', '43.2098', '11.7361', 'Viale del Fiume 20');
-- medical
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1006, 'Calvaza Hospital', 'hospital', 'amenity', '43.2215', '11.7290', 'Via dell''Ospedale 1');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1007, 'Farmacia del Duomo', 'pharmacy', 'amenity', '43.2165', '11.7336', 'Cathedral Square 7');
-- recreation
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1008, 'Cinema Lanterna', 'cinema', 'amenity', '43.2177', '11.7352', 'Via della Torre 9');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1009, 'Chestnut Hill Lookout', 'viewpoint', 'tourism', '43.2232', '11.7425', '');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1010, 'Weavers'' Park', 'park', 'leisure', '43.2118', '11.7288', '');
-- historical
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1011, 'Calvaza Castle Ruins', 'castle', 'historic', '43.2226', '11.7318', '');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1012, 'Wool Workers Memorial', 'memorial', 'historic', '43.2131', '11.7315', '');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1013, 'Chapel of Saint Lucilla', 'place_of_worship', 'amenity', '43.2189', '11.7384', '');
-- public_transport
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1014, 'Calvaza Bus Station', 'bus_station', 'amenity', '43.2092', '11.7325', '');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1015, 'Market Square Stop', 'bus_stop', 'highway', '43.2149', '11.7357', '');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1016, 'Calvaza Railway Station', 'station', 'railway', '43.2071', '11.7344', '');
-- accomodation
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1017, 'Hotel Tre Aironi', 'hotel', 'tourism', '43.2158', '11.7395', 'Fountain Lane 5');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1018, 'Riverside Hostel', 'hostel', 'tourism', '43.2110', '11.7410', 'Viale del Fiume 3');
-- education
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1019, 'Town Library', 'library', 'amenity', '43.2136', '11.7369', 'Via del Museo 2');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1020, 'Calvaza School of Textiles', 'college', 'amenity', '43.2196', '11.7334', 'Via dei Telai 14');
-- car_rentals_and_others
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1021, 'Porta Nord Car Park', 'parking', 'amenity', '43.2203', '11.7360', '');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1022, 'Station Taxi Rank', 'taxi', 'amenity', '43.2074', '11.7348', '');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1023, 'Calva Bikes', 'bike_rental', 'amenity', '43.2101', '11.7381', 'Viale del Fiume 11');
-- public_services
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1024, 'Calvaza Post Office', 'post_office', 'amenity', '43.2144', '11.7344', 'Via Verdelli 6');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1025, 'Tourist Information', 'information', 'tourism', '43.2151', '11.7345', 'Old Market Square 1');
INSERT INTO locations (id, name, type, superType, lat, long, additInfo) VALUES (1026, 'Market Square ATM', 'atm', 'amenity', '43.2153', '11.7342', '');
