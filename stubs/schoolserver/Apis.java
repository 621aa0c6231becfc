/*
 * Part of the stand-in school server: the modules of apis it serves.
 */
package schoolserver;

class Apis {

    static void registerAll(SchoolServer server) {
        AccountApis.register(server);
        NoticeApis.register(server);
        ClassCardApis.register(server);
        FilesApis.register(server);
        TimetableApis.register(server);
        StudentApis.register(server);
        GrowthApis.register(server);
        LeaveApis.register(server);
        AffairsApis.register(server);
        AttendanceApis.register(server);
        LessonApis.register(server);
        ImApis.register(server);
        InterestApis.register(server);
        FitnessApis.register(server);
        ActivityApis.register(server);
        // after ActivityApis: serves activity/class_course_list's types 3 and 4, hands the others on to it
        EvaluationApis.register(server);
        ExerciseApis.register(server);
        ExercisePublishApis.register(server);
        ExamApis.register(server);
        // last: its whole message feed merges the feeds of the modules registered before it
        HomeApis.register(server);
        // after HomeApis: adds the pending marking papers to its whole feed (as the feed's tasks)
        MarkingApis.register(server);
        // after ExerciseApis: answers question/public/question_details for the guided-learning questions, hands the others on
        GuidingApis.register(server);
        WeikeApis.register(server);
        WorkApis.register(server);
    }
}
