-- Guide content of the fictional town of Calvaza (assets/iWTData.sqlite).
-- Image paths are relative to the copied assets/images folder.
PRAGMA user_version=62;

-- Id 33 gives guideId 331 (Id + "1"); lat1/lon1 = south-west corner, lat2/lon2 = north-east corner.
CREATE TABLE city (Id INTEGER PRIMARY KEY, city_id INTEGER, name TEXT, appTitle TEXT, Image TEXT,
    centerLat TEXT, centerLon TEXT, centerZoom INTEGER, lat1 REAL, lon1 REAL, lat2 REAL, lon2 REAL);
INSERT INTO city VALUES (33, 7033, 'Calvaza', 'Calvaza Map and Walks', 'calvaza.png',
    '43.2150', '11.7350', 14, 43.1900, 11.7000, 43.2400, 11.7700);

CREATE TABLE sights_type (typeId INTEGER PRIMARY KEY, typeName TEXT);
INSERT INTO sights_type VALUES (1, 'Church');
INSERT INTO sights_type VALUES (2, 'Museum');
INSERT INTO sights_type VALUES (3, 'Square');
INSERT INTO sights_type VALUES (4, 'Park');
INSERT INTO sights_type VALUES (5, 'Monument');
INSERT INTO sights_type VALUES (6, 'Palace');

-- sightType -1 marks a user's own place; image1 is the thumbnail, image2 the large picture.
-- Paragraphs are split by a blank CRLF line, as the audio guide reads them (sight 102 has two).
CREATE TABLE sights (Id INTEGER PRIMARY KEY AUTOINCREMENT, sightId INTEGER UNIQUE, sightName TEXT,
    sightDescription TEXT, locationLat REAL, locationLon REAL, image1 TEXT, image2 TEXT,
    imageCopyright TEXT, soundFilePath TEXT, mustSee INTEGER DEFAULT 0, sightType INTEGER DEFAULT 0,
    visited INTEGER DEFAULT 0, bookmarked INTEGER DEFAULT 0, voted INTEGER DEFAULT 0,
    stamped INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0, dateTime INTEGER DEFAULT 0);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType)
    VALUES (101, 'Old Market Square', 'The heart of Calvaza, where farmers have sold cheese and chestnuts every Saturday since the town was founded. Arcades on three sides shelter small cafes. On the north side the old weigh house still keeps its iron scales, and the town crier read the council''s orders from its steps. In December the square fills with the wooden stalls of the winter fair, and on summer Sunday evenings the brass band plays under the arcades.', 43.2152, 11.7348, '/attr_101_s.png', '/attr_101.png', 'Calvaza Tourist Office', '', 1, 3);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType)
    VALUES (102, 'Cathedral of Saint Orsin', 'A striped stone cathedral with a bell that rings the hours for the whole valley. Its crypt holds the town''s oldest carvings.'
    || char(13, 10, 13, 10) || 'Masons from the wool towns built it over two hundred years, so the nave is older than the tower. On the feast of Saint Orsin in May the whole town walks from its doors to the river, carrying candles and singing the old hymns of the valley.', 43.2168, 11.7331, '/attr_102_s.png', '/attr_102.png', 'Calvaza Tourist Office', '', 1, 1);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType)
    VALUES (103, 'Calvaza Town Museum', 'Three floors of local history: looms from the old wool mills, maps of the valley and a room of toys made by Calvaza craftsmen.', 43.2139, 11.7376, '/attr_103_s.png', '/attr_103.png', 'Calvaza Tourist Office', '', 0, 2);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType)
    VALUES (104, 'Lantern Tower', 'A slim watchtower once lit at night to guide travellers over the hills. The top terrace looks over the roofs of the old town.', 43.2181, 11.7365, '/attr_104_s.png', '/attr_104.png', 'Calvaza Tourist Office', '', 0, 5);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType)
    VALUES (105, 'Palazzo Verdelli', 'The town house of the Verdelli wool merchants, with a painted courtyard and a grand staircase open to visitors.', 43.2127, 11.7322, '/attr_105_s.png', '/attr_105.png', 'Calvaza Tourist Office', '', 0, 6);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType)
    VALUES (106, 'Riverside Gardens', 'Shady lawns and plane trees along the river Calva, laid out where the town walls once stood.', 43.2105, 11.7395, '/attr_106_s.png', '/attr_106.png', 'Calvaza Tourist Office', '', 0, 4);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType)
    VALUES (107, 'Fountain of the Three Herons', 'A bronze fountain of three herons drinking from a stone basin, the meeting point of the town''s young people.', 43.2160, 11.7402, '/attr_107_s.png', '/attr_107.png', 'Calvaza Tourist Office', '', 0, 5);

-- Translations: lngId 1 Spanish, 2 Russian, 3 French, 4 German (the order of the language dialog).
CREATE TABLE languages (lngId INTEGER PRIMARY KEY, lngName TEXT);
INSERT INTO languages VALUES (1, 'Spanish');
INSERT INTO languages VALUES (2, 'Russian');
INSERT INTO languages VALUES (3, 'French');
INSERT INTO languages VALUES (4, 'German');

CREATE TABLE sights_lng (sightId INTEGER, lngId INTEGER, sightName TEXT, sightDescription TEXT);
INSERT INTO sights_lng VALUES (101, 1, 'Plaza del Mercado Viejo', 'El corazón de Calvaza, donde los campesinos venden queso y castañas cada sábado.');
INSERT INTO sights_lng VALUES (101, 4, 'Alter Marktplatz', 'Das Herz von Calvaza, wo Bauern jeden Samstag Käse und Kastanien verkaufen.');

-- customTour 0 = walk of the guide, 1 = walk made by the user.
CREATE TABLE tours (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER, tourName TEXT, tourDescription TEXT,
    image TEXT, durationInMinutes REAL, distanceInMeters REAL, centerLat REAL, centerLon REAL,
    customTour INTEGER DEFAULT 0, taken INTEGER DEFAULT 0, voted INTEGER DEFAULT 0,
    isBackedUp INTEGER DEFAULT 0, dateTime INTEGER DEFAULT 0, soundFilePath TEXT);
INSERT INTO tours (tourId, tourName, tourDescription, image, durationInMinutes, distanceInMeters, centerLat, centerLon, customTour)
    VALUES (21, 'Old Town Walk', 'From the market square past the cathedral and the merchants'' palace to the town museum.', '/tours_21.png', 60, 1490, 43.2147, 11.7344, 0);
INSERT INTO tours (tourId, tourName, tourDescription, image, durationInMinutes, distanceInMeters, centerLat, centerLon, customTour)
    VALUES (22, 'Towers and Gardens', 'Climb the Lantern Tower, rest at the heron fountain and stroll along the river back to the museum.', '/tours_22.png', 65, 1820, 43.2146, 11.7385, 0);

CREATE TABLE tour_sights (tourId INTEGER, sightId INTEGER, localIndex INTEGER);
INSERT INTO tour_sights VALUES (21, 101, 1);
INSERT INTO tour_sights VALUES (21, 102, 2);
INSERT INTO tour_sights VALUES (21, 105, 3);
INSERT INTO tour_sights VALUES (21, 103, 4);
INSERT INTO tour_sights VALUES (22, 104, 1);
INSERT INTO tour_sights VALUES (22, 107, 2);
INSERT INTO tour_sights VALUES (22, 106, 3);
INSERT INTO tour_sights VALUES (22, 103, 4);

-- routePoints: "lon,lat;lon,lat;..."; the row with sightId 0 and direction 0 is the walk's route the map draws.
CREATE TABLE routes (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER, sightId INTEGER, direction INTEGER,
    distance INTEGER, duration INTEGER, startPoint TEXT, endPoint TEXT, routePoints TEXT);
INSERT INTO routes (tourId, sightId, direction, routePoints)
    VALUES (21, 0, 0, '11.7348,43.2152;11.7331,43.2168;11.7322,43.2127;11.7376,43.2139');
INSERT INTO routes (tourId, sightId, direction, routePoints)
    VALUES (22, 0, 0, '11.7365,43.2181;11.7402,43.2160;11.7395,43.2105;11.7376,43.2139');

-- Discovery walks; json_data holds the path as [lat, lon] pairs.
CREATE TABLE ctw_tours (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, tourName VARCHAR NOT NULL,
    tourDescription VARCHAR NOT NULL, distanceInMeters INTEGER NOT NULL, image1 VARCHAR NOT NULL,
    image2 VARCHAR NOT NULL, centerLon FLOAT NOT NULL, centerLat FLOAT NOT NULL, json_data TEXT NOT NULL,
    voted INTEGER DEFAULT 0, taken INTEGER DEFAULT 0);
INSERT INTO ctw_tours (tourId, tourName, tourDescription, distanceInMeters, image1, image2, centerLon, centerLat, json_data)
    VALUES (31, 'Hidden Courtyards', 'Wander the back lanes of the wool quarter and find the courtyards the guidebooks miss.', 1100,
    '/ctw_31_1.png', '/ctw_31_2.png', 11.7323, 43.2153,
    '{"path":[[43.2121,11.7310],[43.2134,11.7296],[43.2150,11.7302],[43.2163,11.7318],[43.2172,11.7342],[43.2175,11.7371]]}');

-- g_direction: compass bearing in degrees the photo was taken towards.
CREATE TABLE ctw_gallery (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, g_name VARCHAR NOT NULL,
    g_direction INTEGER NOT NULL, g_flag BOOLEAN NOT NULL, g_lat FLOAT NOT NULL, g_lon FLOAT NOT NULL,
    g_img_file VARCHAR NOT NULL, g_img_author VARCHAR NOT NULL);
INSERT INTO ctw_gallery (tourId, g_name, g_direction, g_flag, g_lat, g_lon, g_img_file, g_img_author)
    VALUES (31, 'Dyers'' Courtyard', 90, 1, 43.2134, 11.7296, '/ctw_g1.png', 'Calvaza Tourist Office');
INSERT INTO ctw_gallery (tourId, g_name, g_direction, g_flag, g_lat, g_lon, g_img_file, g_img_author)
    VALUES (31, 'Well of the Weavers', 180, 1, 43.2163, 11.7318, '/ctw_g2.png', 'Calvaza Tourist Office');
INSERT INTO ctw_gallery (tourId, g_name, g_direction, g_flag, g_lat, g_lon, g_img_file, g_img_author)
    VALUES (31, 'Arch of the Lantern Lane', 45, 1, 43.2175, 11.7371, '/ctw_g3.png', 'Calvaza Tourist Office');

-- Recorded tracks (filled by the app); trackDuration holds the track length in metres.
CREATE TABLE tracks (Id INTEGER PRIMARY KEY AUTOINCREMENT, trackId INTEGER DEFAULT 0, trackName VARCHAR NOT NULL,
    trackDuration VARCHAR NOT NULL, trackSights VARCHAR NOT NULL, trackRoute VARCHAR NOT NULL,
    dateTime INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0, trackImagesSize INTEGER DEFAULT 0);
