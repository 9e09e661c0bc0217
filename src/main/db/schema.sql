-- The bundled guide database (src/main/assets/lal.db is made from this file):
--   python3 -c "import sqlite3; sqlite3.connect('src/main/assets/lal.db').executescript(open('src/main/db/schema.sql').read())"
-- Cities and their content come with the guide's data; only the place types ship here.
CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, IAP_product_id TEXT NOT NULL, lat REAL, long REAL, image TEXT DEFAULT '', sales_text TEXT DEFAULT '');
CREATE TABLE coming_soon_city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, IAP_product_id TEXT NOT NULL DEFAULT '', lat REAL, long REAL, image TEXT DEFAULT '', sales_text TEXT DEFAULT '');
CREATE TABLE type (id INTEGER PRIMARY KEY, name TEXT NOT NULL, parent_id INTEGER NOT NULL DEFAULT 0);
CREATE TABLE author (id INTEGER PRIMARY KEY, name TEXT NOT NULL, image TEXT, occupation TEXT DEFAULT '', age INTEGER DEFAULT 0, description TEXT DEFAULT '');
CREATE TABLE author_city (author_id INTEGER NOT NULL, city_id INTEGER NOT NULL);
CREATE TABLE author_www (author_id INTEGER NOT NULL, title TEXT, www TEXT);
CREATE TABLE author_question (author_id INTEGER NOT NULL, question TEXT, answer TEXT, order_no INTEGER DEFAULT 0);
CREATE TABLE neighborhood (id INTEGER PRIMARY KEY, city_id INTEGER NOT NULL, name TEXT, love_reason TEXT DEFAULT '', visit_reason TEXT DEFAULT '', special_tip TEXT DEFAULT '', tip TEXT DEFAULT '', image TEXT DEFAULT '');
CREATE TABLE place (id INTEGER PRIMARY KEY, city_id INTEGER NOT NULL, name TEXT NOT NULL, long REAL, lat REAL,
  short_description TEXT DEFAULT '', share_www TEXT DEFAULT '', visit_reason TEXT DEFAULT '', love_reason TEXT DEFAULT '',
  special_tip TEXT DEFAULT '', address TEXT DEFAULT '', phone_number TEXT DEFAULT '', direct_www TEXT DEFAULT '', email TEXT DEFAULT '',
  author_id INTEGER, image TEXT DEFAULT '', neighborhood_id INTEGER DEFAULT 0, is_always_open INTEGER DEFAULT 0, image_copyright TEXT DEFAULT '',
  tour_description TEXT DEFAULT '', tour_tip TEXT DEFAULT '', tour_duration TEXT DEFAULT '', tour_price TEXT DEFAULT '',
  tour_currency TEXT DEFAULT '', tour_start_time TEXT DEFAULT '');
CREATE TABLE place_type (place_id INTEGER NOT NULL, type_id INTEGER NOT NULL);
CREATE TABLE place_deal (id INTEGER PRIMARY KEY, place_id INTEGER NOT NULL, offer TEXT);
CREATE TABLE business_hours (place_id INTEGER NOT NULL, day INTEGER NOT NULL, open_time INTEGER NOT NULL, close_time INTEGER NOT NULL);
CREATE TABLE business_hours_strict (place_id INTEGER NOT NULL, day INTEGER NOT NULL, open_time INTEGER NOT NULL, close_time INTEGER NOT NULL);
CREATE TABLE goodtoknow (city_id INTEGER NOT NULL, title TEXT, description TEXT, tip TEXT);
CREATE TABLE transport_category (id INTEGER PRIMARY KEY, city_id INTEGER NOT NULL, name TEXT, description TEXT, image TEXT DEFAULT '', address TEXT, phone TEXT, www TEXT, uid INTEGER);
CREATE TABLE transport (category_id INTEGER NOT NULL, name TEXT, lat REAL, long REAL);
INSERT INTO type (id, name, parent_id) VALUES
  (1, 'About', 0), (2, 'Eating', 0), (3, 'Nightlife', 0), (4, 'Shopping', 0), (5, 'Sleeping', 0), (6, 'See & Do', 0),
  (7, 'Souvenirs', 4), (8, 'Budget Meal', 2), (9, 'Restaurant', 2), (11, 'Cafe', 2), (13, 'About City', 1), (14, 'Transport', 1),
  (16, 'Bar', 3), (17, 'Lounge', 3), (18, 'Club', 3), (19, 'Hostel', 5), (20, 'Hotel', 5), (21, 'Apartment', 5),
  (22, 'Art & Design', 4), (23, 'Food & Supplies', 4), (24, 'Tour', 6), (25, 'Museum', 6), (26, 'Sight', 6),
  (27, 'Entertainment', 6), (28, 'Fashion', 4), (29, 'Pub Food', 2), (31, 'Pub', 3);
