-- Local database of the app (desicrush.db), run by DatabaseConnection when the file is created.
-- Statements are split on semicolons: no value may contain one. Lines starting with -- are skipped.

CREATE TABLE IF NOT EXISTS tbl_userlogin (userid TEXT, status TEXT, username TEXT, primaryphoto TEXT, loginway TEXT);

CREATE TABLE IF NOT EXISTS tbl_profileimages (imagename TEXT, imagestatus TEXT, type TEXT);

CREATE TABLE IF NOT EXISTS tbl_tokens (status TEXT, messages TEXT, winks TEXT, views TEXT, chats TEXT, favorites TEXT, userstatus TEXT, expiredate TEXT, userid TEXT, visiblestatus TEXT);

CREATE TABLE IF NOT EXISTS tbl_profile (userid TEXT, username TEXT, lookingfor TEXT, maritalstatus TEXT, interestedin TEXT, havechild TEXT, height TEXT, bodytype TEXT, religion TEXT, caste TEXT, mothertongue TEXT, language TEXT, education TEXT, annualincome TEXT, diet TEXT, smoke TEXT, drink TEXT, occupation TEXT, aboutme TEXT, dateofbirth TEXT, live TEXT, location TEXT, zipcode TEXT, residentialstatus TEXT, profileheadline TEXT, gender TEXT, cityid TEXT, regionid TEXT, countryid TEXT);

CREATE TABLE IF NOT EXISTS tbl_myessays (headline TEXT, summ TEXT, ideal TEXT, happy TEXT, career TEXT, spirtuality TEXT, star TEXT, find TEXT, nightstand TEXT, player TEXT, dvr TEXT);

CREATE TABLE IF NOT EXISTS tbl_userlocation (countryid TEXT, countryname TEXT, stateid TEXT, statename TEXT, cityid TEXT, cityname TEXT, zipcode TEXT);

CREATE TABLE IF NOT EXISTS tbl_filers (userid TEXT, age TEXT, maritalstatus TEXT, interestedin TEXT, residencystatus TEXT, distancefromyou TEXT, havechild TEXT, height TEXT, bodytype TEXT, education TEXT, occupation TEXT, annualincome TEXT, religion TEXT, community TEXT, mothertongue TEXT, diet TEXT, smoke TEXT, drink TEXT, language TEXT);

CREATE TABLE IF NOT EXISTS tbl_country (countrid TEXT, countryname TEXT);

CREATE TABLE IF NOT EXISTS tbl_religion (religionid TEXT, religionname TEXT);

CREATE TABLE IF NOT EXISTS tbl_community (communityid TEXT, communityname TEXT, religionid TEXT);

-- Countries, listed in this order by the location screens
INSERT INTO tbl_country (countrid, countryname) VALUES ('13', 'Australia');
INSERT INTO tbl_country (countrid, countryname) VALUES ('17', 'Bahrain');
INSERT INTO tbl_country (countrid, countryname) VALUES ('18', 'Bangladesh');
INSERT INTO tbl_country (countrid, countryname) VALUES ('38', 'Canada');
INSERT INTO tbl_country (countrid, countryname) VALUES ('72', 'Fiji');
INSERT INTO tbl_country (countrid, countryname) VALUES ('74', 'France');
INSERT INTO tbl_country (countrid, countryname) VALUES ('81', 'Germany');
INSERT INTO tbl_country (countrid, countryname) VALUES ('92', 'Guyana');
INSERT INTO tbl_country (countrid, countryname) VALUES ('99', 'India');
INSERT INTO tbl_country (countrid, countryname) VALUES ('103', 'Ireland');
INSERT INTO tbl_country (countrid, countryname) VALUES ('110', 'Kenya');
INSERT INTO tbl_country (countrid, countryname) VALUES ('114', 'Kuwait');
INSERT INTO tbl_country (countrid, countryname) VALUES ('129', 'Malaysia');
INSERT INTO tbl_country (countrid, countryname) VALUES ('137', 'Mauritius');
INSERT INTO tbl_country (countrid, countryname) VALUES ('149', 'Nepal');
INSERT INTO tbl_country (countrid, countryname) VALUES ('150', 'Netherlands');
INSERT INTO tbl_country (countrid, countryname) VALUES ('153', 'New Zealand');
INSERT INTO tbl_country (countrid, countryname) VALUES ('161', 'Oman');
INSERT INTO tbl_country (countrid, countryname) VALUES ('162', 'Pakistan');
INSERT INTO tbl_country (countrid, countryname) VALUES ('173', 'Qatar');
INSERT INTO tbl_country (countrid, countryname) VALUES ('184', 'Saudi Arabia');
INSERT INTO tbl_country (countrid, countryname) VALUES ('188', 'Singapore');
INSERT INTO tbl_country (countrid, countryname) VALUES ('193', 'South Africa');
INSERT INTO tbl_country (countrid, countryname) VALUES ('195', 'Sri Lanka');
INSERT INTO tbl_country (countrid, countryname) VALUES ('212', 'Trinidad and Tobago');
INSERT INTO tbl_country (countrid, countryname) VALUES ('221', 'United Arab Emirates');
INSERT INTO tbl_country (countrid, countryname) VALUES ('222', 'United Kingdom');
INSERT INTO tbl_country (countrid, countryname) VALUES ('225', 'United States');

-- Religions
INSERT INTO tbl_religion (religionid, religionname) VALUES ('1', 'Hindu');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('2', 'Muslim');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('3', 'Christian');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('4', 'Sikh');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('5', 'Jain');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('6', 'Buddhist');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('7', 'Parsi');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('8', 'Jewish');
INSERT INTO tbl_religion (religionid, religionname) VALUES ('9', 'Other');

-- Communities of each religion
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('1', 'Gujarati', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('2', 'Punjabi', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('3', 'Tamil', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('4', 'Bengali', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('5', 'Marathi', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('6', 'Telugu', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('7', 'Malayali', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('8', 'Kannada', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('9', 'Sindhi', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('10', 'Marwari', '1');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('11', 'Sunni', '2');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('12', 'Shia', '2');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('13', 'Bohra', '2');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('14', 'Memon', '2');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('15', 'Catholic', '3');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('16', 'Protestant', '3');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('17', 'Orthodox', '3');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('18', 'Syrian Christian', '3');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('19', 'Jat', '4');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('20', 'Khatri', '4');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('21', 'Ramgarhia', '4');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('22', 'Arora', '4');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('23', 'Digambar', '5');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('24', 'Shwetambar', '5');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('25', 'Mahayana', '6');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('26', 'Theravada', '6');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('27', 'Parsi', '7');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('28', 'Irani', '7');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('29', 'Ashkenazi', '8');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('30', 'Sephardi', '8');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('31', 'Bene Israel', '8');
INSERT INTO tbl_community (communityid, communityname, religionid) VALUES ('32', 'Other', '9');
