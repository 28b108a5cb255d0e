UPDATE lesson_master SET lesson_status='A' WHERE _id=2;
