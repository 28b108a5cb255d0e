-- The content database shipped as the asset amritalearning_mobile (DatabaseHelper copies it whole
-- on a fresh install). Schema of every table the code reads or writes, then the seed rows.
-- Every statement ends with a semicolon at the end of a line. No FOREIGN KEY clauses: the app turns
-- foreign_keys on and writes log rows without parents.

-- Content
CREATE TABLE locale_master (_id INTEGER PRIMARY KEY, locale_name VARCHAR(100) NOT NULL,
 locale_status VARCHAR(2) NOT NULL CHECK(locale_status IN ('A','D')));
CREATE TABLE term_master (_id INTEGER PRIMARY KEY, term_name VARCHAR, term_weight INTEGER,
 term_description VARCHAR, term_status VARCHAR(2));
CREATE TABLE vocab_master (_id INTEGER PRIMARY KEY, vocab_name VARCHAR, vocab_status VARCHAR(2),
 vocab_description VARCHAR, vocab_weight VARCHAR);
CREATE TABLE vocab_term_rel (_id INTEGER PRIMARY KEY, term_id INTEGER, vocab_id INTEGER,
 weight INTEGER, display VARCHAR);
CREATE TABLE level_master (_id INTEGER PRIMARY KEY AUTOINCREMENT, level_name VARCHAR(100) NOT NULL,
 level_description VARCHAR(200), level_order INTEGER, level_id REAL, term_id INTEGER,
 level_en_video VARCHAR(10), level_sp_video VARCHAR(10), level_status VARCHAR(1), locale_id INTEGER);
CREATE TABLE lesson_master (_id INTEGER PRIMARY KEY, lesson_name VARCHAR(100) NOT NULL,
 lesson_description VARCHAR(200), lesson_icon VARCHAR(200), lesson_pass_percentage INTEGER,
 lesson_status VARCHAR(2) NOT NULL CHECK(lesson_status IN ('A','D')), lesson_story_tab INTEGER,
 lesson_order INTEGER);
CREATE TABLE lesson_term_rel (_id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL,
 term_id INTEGER NOT NULL, weight INTEGER);
CREATE TABLE lesson_locale_level_rel (_id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL,
 locale_id INTEGER NOT NULL, level_id INTEGER NOT NULL, lesson_order INTEGER);
CREATE TABLE lesson_pre_requisite_id (_id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL,
 pre_requsite_lesson_id INTEGER NOT NULL, pre_requsite_lesson_condition VARCHAR(2));
CREATE TABLE lesson_tab_details (_id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL,
 tab_name VARCHAR(100) NOT NULL, tab_description VARCHAR(200), tab_icon VARCHAR(50),
 content_type VARCHAR(50) NOT NULL, tab_order INTEGER,
 tab_status VARCHAR(2) NOT NULL CHECK(tab_status IN ('A','D')));
CREATE TABLE tab_pre_requisite_id (_id INTEGER PRIMARY KEY, lesson_tab_id INTEGER NOT NULL,
 pre_requsite_tab_id INTEGER NOT NULL);
CREATE TABLE lesson_tab_content (_id INTEGER PRIMARY KEY, lesson_tab_id INTEGER NOT NULL,
 tab_content TEXT, tab_image VARCHAR(100), tab_audio VARCHAR(100), tab_video VARCHAR(100),
 content_order INTEGER, content_status VARCHAR(2) DEFAULT 'A');
CREATE TABLE vocabulary_master (_id INTEGER PRIMARY KEY, voc_word VARCHAR(500) NOT NULL,
 voc_description VARCHAR(500), vocab_type_id INTEGER, voc_image VARCHAR(100),
 voc_word_audio VARCHAR(100), voc_desc_audio VARCHAR(100),
 voc_status VARCHAR(2) NOT NULL CHECK(voc_status IN ('A','D')));
CREATE TABLE lesson_vocabulary_rel (_id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL,
 voc_id INTEGER NOT NULL);
CREATE TABLE exercise_question (_id INTEGER PRIMARY KEY, lesson_tab_id INTEGER NOT NULL,
 qn_text VARCHAR(500), qn_image VARCHAR(100), qn_hint VARCHAR(500), qn_layout VARCHAR(10),
 qn_type VARCHAR(10), qn_audio VARCHAR(100), ans_type VARCHAR(10), qn_order INTEGER,
 qn_status VARCHAR(2) NOT NULL CHECK(qn_status IN ('A','D')));
CREATE TABLE question_choice (_id INTEGER PRIMARY KEY, qn_id INTEGER NOT NULL,
 choice_data VARCHAR(500), choice_correct INTEGER, choice_order INTEGER,
 choice_status VARCHAR(2) NOT NULL CHECK(choice_status IN ('A','D')));
CREATE TABLE drag_drop_word (_id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL,
 word_image VARCHAR, word_audio VARCHAR);
CREATE TABLE drag_drop_choice (_id INTEGER PRIMARY KEY, word_id INTEGER NOT NULL,
 choice_data VARCHAR, choice_correct INTEGER);
CREATE TABLE GameMaster (_id INTEGER PRIMARY KEY, game_name VARCHAR, game_type VARCHAR,
 game_level INTEGER, game_order VARCHAR, game_icon VARCHAR, game_status VARCHAR(2), game_desc VARCHAR);
CREATE TABLE si_word_master (_id INTEGER PRIMARY KEY AUTOINCREMENT, word_id INTEGER NOT NULL,
 word_name VARCHAR, test_id INTEGER NOT NULL);
CREATE TABLE si_word_feature_master (_id INTEGER PRIMARY KEY AUTOINCREMENT,
 feature_name VARCHAR(10) NOT NULL);

-- Games
CREATE TABLE Word_Master (word_id INTEGER PRIMARY KEY, word VARCHAR, word_audio VARCHAR,
 word_type VARCHAR, word_order INTEGER, sample_sentence VARCHAR, pronounciation VARCHAR, hint VARCHAR);
CREATE TABLE bingo_word_lesson_relation (word_id INTEGER, lesson_id INTEGER);
CREATE TABLE flash_card_word_relation (word_id INTEGER, temp_option_id INTEGER);
CREATE TABLE flashcard_ans_choice_relation (choice_id INTEGER, option_list VARCHAR);
CREATE TABLE Category_Master (cat_id INTEGER PRIMARY KEY, ans_id INTEGER, wrong_id INTEGER,
 cat_description VARCHAR);
CREATE TABLE Word_category_Relation (word_id INTEGER, cat_id INTEGER, lesson_id INTEGER);
CREATE TABLE Answer_Set (id INTEGER PRIMARY KEY, correct_answer VARCHAR);
CREATE TABLE WrongAnswerSet (wrongans_id INTEGER PRIMARY KEY, wrongans VARCHAR);
CREATE TABLE Score_Level_Relation (level_no INTEGER, max_score_to_levelup INTEGER);
CREATE TABLE BingoBonusTable (bonusid VARCHAR, bonus_count INTEGER);
CREATE TABLE BonusDetails (bonus_id VARCHAR, rate INTEGER);
CREATE TABLE game_score_prizedisplay_relation (max_score INTEGER, lock_status VARCHAR(1),
 coin_bag INTEGER, silver INTEGER, gold INTEGER, platinum INTEGER, diamond INTEGER, magic_chest INTEGER);

-- User data and logs (start empty)
CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR(10) NOT NULL,
 locale_id INTEGER, full_en_alphabet_known VARCHAR(2) CHECK(full_en_alphabet_known IN ('Y','N')),
 grade INTEGER, graded_country VARCHAR CHECK(graded_country IN ('US','Other')), level REAL DEFAULT 10000);
CREATE TABLE lesson_download_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, lesson_id INTEGER,
 user_id VARCHAR, date_time VARCHAR, status VARCHAR(1), version_id VARCHAR);
CREATE TABLE user_lesson_pass_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR,
 lesson_id INTEGER, status_change_date VARCHAR, lesson_pass_status VARCHAR(1), attempt_count INTEGER,
 lesson_score REAL);
CREATE TABLE user_tab_pass_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR,
 lesson_tab_id INTEGER, status_change_date VARCHAR, tab_usage_status VARCHAR(1), attempt_count INTEGER);
CREATE TABLE user_level_pass_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR,
 level_id INTEGER, status_change_date VARCHAR, level_pass_status VARCHAR(1), attempt_count INTEGER,
 level_score REAL);
CREATE TABLE user_question_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, qn_id INTEGER,
 date_time VARCHAR, attempt_count INTEGER, session_count INTEGER, hint_used VARCHAR, user_id VARCHAR,
 ans_correct VARCHAR(1));
CREATE TABLE question_answered_status (_id INTEGER PRIMARY KEY AUTOINCREMENT,
 user_id INTEGER NOT NULL, qn_id INTEGER NOT NULL, ans_correct INTEGER);
CREATE TABLE drag_drop_userlog (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR,
 lesson_id INTEGER, word_id INTEGER, choice_id INTEGER, word_image VARCHAR, correct_answer VARCHAR(1),
 attempt_count INTEGER, score INTEGER);
CREATE TABLE si_user_test_dtl (transaction_id INTEGER PRIMARY KEY AUTOINCREMENT,
 user_id INTEGER NOT NULL, test_id INTEGER NOT NULL, word_id INTEGER NOT NULL,
 test_attempt_count INTEGER NOT NULL, feature_id INTEGER NOT NULL, used_correctly INTEGER NOT NULL,
 reset_flag INTEGER NOT NULL);
CREATE TABLE BingoScoreBoard (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name VARCHAR,
 score INTEGER, TimeStamp VARCHAR, device_id VARCHAR, bonus_id VARCHAR, current_level INTEGER,
 word_id VARCHAR, word_answer_status VARCHAR(1));
CREATE TABLE flash_log_master (log_id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR,
 word_id INTEGER, chose_option_status INTEGER, attempt_count INTEGER);
CREATE TABLE word_wheel_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR,
 selected_word VARCHAR, spin_time VARCHAR, countof_wrongwordselected INTEGER,
 countof_rightwordselected INTEGER, levelno INTEGER, bonus_id VARCHAR, no_of_attempts INTEGER,
 answer_status VARCHAR(1), correct_word_list VARCHAR, wrong_word_list VARCHAR, lesson_id INTEGER);

-- Seed
-- Locale ids double as the term ids of the base filter of the lesson list.
INSERT INTO locale_master VALUES (1,'English','A'), (2,'Spanish','A');
-- 1, 2: locales, 12, 18, 23: level terms, 30, 31: categories, 50000-50002: lesson status filters.
INSERT INTO term_master VALUES (1,'English',1,'English lessons','A'), (2,'Spanish',2,'Spanish lessons','A'),
 (12,'Level 1',12,'First level','A'), (18,'Level 2',18,'Second level','A'), (23,'Level 3',23,'Third level','A'),
 (30,'Stories',30,'Short stories','A'), (31,'Phonics',31,'Letters and sounds','A'),
 (50000,'Finished',50000,'Passed or failed','A'), (50001,'Started',50001,'Opened','A'),
 (50002,'Not started',50002,'Never opened','A');
-- Filter groups (their ids are the integers filter_type1_id..filter_type3_id) and their terms.
INSERT INTO vocab_master VALUES (1,'Level','A','Reading level','1'), (2,'Category','A','Lesson type','2'),
 (3,'Status','A','Lesson progress','3');
INSERT INTO vocab_term_rel VALUES (1,12,1,1,'Y'), (2,18,1,2,'Y'), (3,23,1,3,'Y'), (4,30,2,1,'Y'),
 (5,31,2,2,'Y'), (6,50000,3,1,'Y'), (7,50001,3,2,'Y'), (8,50002,3,3,'Y');
-- Per locale the last level (_id 7, 14) is the end of the levels: the level menu and the lesson
-- list's level video leave it out.
INSERT INTO level_master VALUES
 (1,'Level 1','First sounds',1,1.0,12,'lvl1enVideo','lvl1spVideo','A',1),
 (2,'Level 2','Short words',2,2.0,18,'lvl2enVideo','lvl2spVideo','A',1),
 (3,'Level 3','Short stories',3,3.0,23,'lvl3enVideo','lvl3spVideo','A',1),
 (4,'Level 1','First sounds',1,1.0,12,'lvl1enVideo','lvl1spVideo','A',2),
 (5,'Level 2','Short words',2,2.0,18,'lvl2enVideo','lvl2spVideo','A',2),
 (6,'Level 3','Short stories',3,3.0,23,'lvl3enVideo','lvl3spVideo','A',2),
 (7,'All levels','Every level passed',4,4.0,23,'','','A',1),
 (14,'All levels','Every level passed',4,4.0,23,'','','A',2);
INSERT INTO lesson_master VALUES
 (1,'Cat and Hat','Letters, words and a first story','icon.png',70,'A',3,1),
 (2,'The Sun','A short story with an exercise','icon.png',70,'A',12,2),
 (3,'The Dog','A story for level 2','icon.png',70,'A',14,3);
INSERT INTO lesson_term_rel VALUES (1,1,1,1), (2,1,2,1), (3,1,12,1), (4,1,31,1),
 (5,2,1,1), (6,2,2,1), (7,2,12,1), (8,2,30,1),
 (9,3,1,1), (10,3,2,1), (11,3,18,1), (12,3,30,1);
INSERT INTO lesson_locale_level_rel VALUES (1,1,1,1,1), (2,2,1,1,2), (3,3,1,2,3),
 (4,1,2,4,1), (5,2,2,4,2), (6,3,2,5,3);
-- 'O': the earlier lesson must have been opened, other values: it must have been passed.
INSERT INTO lesson_pre_requisite_id VALUES (1,2,1,'O'), (2,3,2,'P');
-- Lesson 1 has one tab of each content type, lessons 2 and 3 have fewer.
-- Lesson 2's video is online only (its zip has no mp4); its story has recorded audio.
INSERT INTO lesson_tab_details VALUES
 (1,1,'Video','Watch the lesson video','reading','video',1,'A'),
 (2,1,'Words','New words of the lesson','word_works','vocab',2,'A'),
 (3,1,'Story','Read the story','reading','text',3,'A'),
 (4,1,'Picture Book','Turn the pages','story_book','book',4,'A'),
 (5,1,'Exercise','Answer the questions','l_assessment','assessment',5,'A'),
 (6,1,'Bingo','Find the words','bingo','bingo',6,'A'),
 (7,1,'Drag and Drop','Match the pictures','dragdrop','dragdrop',7,'A'),
 (8,1,'Life Skills','Things to know','life_skills','Life Skills',8,'A'),
 (9,1,'Level Check','Finish the level','l_assessment','level_assessment',9,'A'),
 (10,1,'Read Along','Read and look','ld_intro','html_text',10,'A'),
 (11,1,'Activity','Play with the words','ld_activitytab','ld_activity_view',11,'A'),
 (12,2,'Story','Read the story','reading','text',1,'A'),
 (13,2,'Exercise','Answer the questions','l_assessment','assessment',2,'A'),
 (14,3,'Story','Read the story','reading','text',1,'A'),
 (15,2,'Video','Watch the lesson video','reading','video',0,'A');
-- The exercise opens once the story of lesson 1 has been read.
INSERT INTO tab_pre_requisite_id VALUES (1,5,3);
INSERT INTO lesson_tab_content VALUES
 (1,1,'','banner.png','','vid00000001',1,'A'),
 (2,3,'<p>The cat has a hat. The cat sat on a mat. A bat and a dog run in the sun.</p>','story.png','','',1,'A'),
 (3,4,'<p>The cat sees the sun.</p>','page.png','','',1,'A'),
 (4,4,'<p>The dog has fun.</p>','page.png','','',2,'A'),
 (5,10,'<h3>Read along</h3><p>A <b>cat</b> and a <b>hat</b>.</p><img src="html.png">','html.png','','',1,'A'),
 (6,11,'activity','','','',1,'A'),
 (7,12,'<p>The sun is up. We run and have fun.</p>','story.png','0.mp3','',1,'A'),
 (8,14,'<p>The dog can run. The dog can dig.</p>','story.png','','',1,'A'),
 (9,15,'','','','vid00000002',1,'A');
-- Nine short words: the vocabulary tab, and the bingo board of lesson 1 (no bingo word links).
INSERT INTO vocabulary_master VALUES
 (1,'cat','A small animal that says meow.',1,'word.png','word.mp3','word.mp3','A'),
 (2,'hat','You wear it on your head.',1,'word.png','word.mp3','word.mp3','A'),
 (3,'bat','It flies at night.',1,'word.png','word.mp3','word.mp3','A'),
 (4,'mat','You wipe your feet on it.',1,'word.png','word.mp3','word.mp3','A'),
 (5,'sun','It shines in the sky.',1,'word.png','word.mp3','word.mp3','A'),
 (6,'run','To go very fast.',1,'word.png','word.mp3','word.mp3','A'),
 (7,'fun','What you have when you play.',1,'word.png','word.mp3','word.mp3','A'),
 (8,'bun','A small round bread.',1,'word.png','word.mp3','word.mp3','A'),
 (9,'dog','An animal that says woof.',1,'word.png','word.mp3','word.mp3','A');
INSERT INTO lesson_vocabulary_rel VALUES (1,1,1), (2,1,2), (3,1,3), (4,1,4), (5,1,5), (6,1,6), (7,1,7),
 (8,1,8), (9,1,9);
-- Tab 5: one question of each layout code, tab 9: the level check, tab 13: lesson 2.
INSERT INTO exercise_question VALUES
 (1,5,'Which word is an animal?','','It says meow.','MCT','text','','single',1,'A'),
 (2,5,'Which picture is the cat?','','It is orange.','MCI','image','','single',2,'A'),
 (3,5,'The cat sat on the ___.','','You wipe your feet on it.','FB','text','','text',3,'A'),
 (4,5,'Listen and fill in: a ___ says woof.','','It has four legs.','FBA','text','q.mp3','text',4,'A'),
 (5,5,'Match the words that rhyme.','','cat goes with hat.','MF','text','','match',5,'A'),
 (6,5,'Tick the words that rhyme with cat.','','They end in at.','CBT','text','','multiple',6,'A'),
 (7,5,'Tick the pictures of animals.','','Animals can move.','CBI','image','','multiple',7,'A'),
 (8,9,'Which word rhymes with sun?','','It ends in un.','MCT','text','','single',1,'A'),
 (9,9,'Which word rhymes with hat?','','It ends in at.','MCT','text','','single',2,'A'),
 (10,13,'What is up in the sky?','','It shines.','MCT','text','','single',1,'A'),
 (11,13,'We run and have ___.','','It rhymes with sun.','FB','text','','text',2,'A');
INSERT INTO question_choice VALUES
 (1,1,'cat',1,1,'A'), (2,1,'sun',0,2,'A'), (3,1,'mat',0,3,'A'),
 (4,2,'cat.png',1,1,'A'), (5,2,'hat.png',0,2,'A'),
 (6,3,'mat',1,1,'A'),
 (7,4,'dog',1,1,'A'),
 (8,5,'cat',1,1,'A'), (9,5,'hat',1,2,'A'), (10,5,'sun',2,3,'A'), (11,5,'fun',2,4,'A'),
 (12,6,'hat',1,1,'A'), (13,6,'bat',1,2,'A'), (14,6,'sun',0,3,'A'),
 (15,7,'cat.png',1,1,'A'), (16,7,'sun.png',0,2,'A'),
 (17,8,'fun',1,1,'A'), (18,8,'hat',0,2,'A'),
 (19,9,'mat',1,1,'A'), (20,9,'dog',0,2,'A'),
 (21,10,'sun',1,1,'A'), (22,10,'dog',0,2,'A'),
 (23,11,'fun',1,1,'A');
-- Lesson 0 is the games menu (images and audio from assets), lesson 1 reads them from its zip.
INSERT INTO drag_drop_word VALUES (1,0,'cat.png','word.mp3'), (2,0,'sun.png','word.mp3'),
 (3,1,'cat.png','word.mp3');
INSERT INTO drag_drop_choice VALUES (1,1,'cat.png',1), (2,1,'sun.png',0), (3,2,'sun.png',1),
 (4,2,'cat.png',0), (5,3,'cat.png',1), (6,3,'sun.png',0);
INSERT INTO GameMaster VALUES
 (1,'Word Wheel','wordwheel',1,'1','game_wordwheel','A','Spin the wheel and answer'),
 (2,'Bingo','bingogame',1,'2','game_bingo','A','Find the word you hear'),
 (3,'Flash Cards','flashcard',1,'3','game_flashcard','A','What does the word mean?'),
 (4,'Drag and Drop','dragdrop',1,'4','game_dragdrop','A','Match the picture'),
 (5,'Letter Game','letters',2,'5','game_letters','A','A web game with letters');
-- Part B of the placement test: words of test 1, feature 1 is written once per answered word.
INSERT INTO si_word_master VALUES (1,1,'cat',1), (2,2,'sun',1), (3,3,'dog',1), (4,4,'hat',1),
 (5,5,'run',1), (6,6,'pig',1);
INSERT INTO si_word_feature_master VALUES (1,'word_correct'), (2,'initial'), (3,'final'), (4,'s_vowels');
-- Game words: bingo (fry card 1, games menu lesson 0), word wheel (lessons 0 and 1), flash cards.
INSERT INTO Word_Master VALUES
 (1,'cat','word.mp3','fry_1',1,'The cat sat on a mat.','kat','It says meow.'),
 (2,'hat','word.mp3','fry_1',2,'I have a red hat.','hat','You wear it.'),
 (3,'bat','word.mp3','fry_1',3,'The bat flies at night.','bat','It flies.'),
 (4,'mat','word.mp3','fry_1',4,'Wipe your feet on the mat.','mat','It is on the floor.'),
 (5,'sun','word.mp3','fry_1',5,'The sun is hot.','sun','It shines.'),
 (6,'run','word.mp3','fry_1',6,'I can run fast.','run','Go fast.'),
 (7,'fun','word.mp3','fry_1',7,'We have fun.','fun','Playing is this.'),
 (8,'bun','word.mp3','fry_1',8,'I eat a bun.','bun','A small bread.'),
 (9,'dog','word.mp3','fry_1',9,'The dog says woof.','dawg','It barks.');
INSERT INTO bingo_word_lesson_relation VALUES (1,0), (2,0), (3,0), (4,0), (5,0), (6,0), (7,0), (8,0), (9,0);
INSERT INTO flash_card_word_relation VALUES (1,1), (5,2), (9,3);
-- The first option of each set is the right one.
INSERT INTO flashcard_ans_choice_relation VALUES (1,'an animal'), (1,'a colour'), (1,'a food'),
 (2,'a star'), (2,'a toy'), (2,'a fish'), (3,'a pet'), (3,'a car'), (3,'a song');
INSERT INTO Category_Master VALUES (1,1,1,'Which words rhyme with cat?'), (2,2,2,'Which words rhyme with sun?');
INSERT INTO Word_category_Relation VALUES (1,1,0), (2,1,0), (3,1,0), (4,1,0), (5,2,0), (6,2,0), (7,2,0), (8,2,0),
 (1,1,1), (2,1,1), (3,1,1), (4,1,1), (5,2,1), (6,2,1), (7,2,1), (8,2,1);
INSERT INTO Answer_Set VALUES (1,'cat,hat,bat,mat'), (2,'sun,run,fun,bun');
INSERT INTO WrongAnswerSet VALUES (1,'sun,dog'), (2,'cat,dog');
-- Bonus ids b_1..b_6 stand for coin_bag, silver, gold, platinum, diamond, magic_chest.
INSERT INTO BingoBonusTable VALUES ('b_1',0), ('b_2',0), ('b_3',0), ('b_4',0), ('b_5',0), ('b_6',0);
INSERT INTO BonusDetails VALUES ('b_1',1), ('b_2',2), ('b_3',5), ('b_4',10), ('b_5',20), ('b_6',50);
-- Prize percentages that fill exactly 9 (bingo) and 6 (wheel) slots: 9 or 6 coin bags from score
-- 0, from score 20: 7 + 1 + 1 and 4 + 1 + 1.
INSERT INTO game_score_prizedisplay_relation VALUES (0,'L',100,0,0,0,0,0), (20,'L',78,11,11,0,0,0);
